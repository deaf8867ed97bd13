/*
 * Loads one playlist by id through PlaylistService and saves it with PlaylistDao. Because
 * notifyNewItems is true, NetworkLoader.load then runs the pending-story pass.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.PlaylistDao;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmPlaylist;

import remote.PlaylistService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Fetches single playlist details.
 */
public class PlaylistLoader extends ModelLoader<CpmPlaylist> {

    private final String playlistId;

    public PlaylistLoader(@NonNull Context context, @NonNull LoaderType config, @NonNull String playlistId) {
        // True makes load run the pending-story pass after each save and show the count of added
        // stories.
        super(context, config, true);
        this.playlistId = playlistId;
    }

    @Override
    protected Observable<CpmPlaylist> createCall(Retrofit retrofit) {
        return retrofit.create(PlaylistService.class)
                .getPlaylist(playlistId);
    }

    @Override
    protected void persist(CpmPlaylist data, CallbackTransactionListener.ResultCallback<CpmPlaylist> resultCallback) {
        new PlaylistDao(context)
                .savePlaylist(data, true, resultCallback);
    }

    @Override
    public String getRequestKey() {
        // Loader name plus playlist id keeps the keys of different playlists apart.
        return config.getLoaderName() + playlistId;
    }
}
