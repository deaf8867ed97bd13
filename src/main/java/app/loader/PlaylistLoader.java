/*
 * Reads a playlist by guid, attaches its stories from the relation table, and refreshes both
 * through the app.loaders loader of the same simple name.
 */
package app.loader;

import android.content.Context;

import app.data.PlaylistDao;
import app.data.StoryListDao;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmPlaylist;

/**
 * One playlist with its stories.
 */
public class PlaylistLoader extends BaseLoader<CpmPlaylist> {

    private final String playlistGuid;

    public PlaylistLoader(Context context, LoaderType type, String playlistGuid) {
        super(context, type);
        this.playlistGuid = playlistGuid;
    }

    @Override
    public CpmPlaylist loadInBackground() {
        CpmPlaylist playlist = new PlaylistDao(getContext()).findPlaylist(playlistGuid);
        // A missing playlist is delivered as null, which BaseLoader treats as nothing cached, so
        // it reloads on every start.
        if (playlist != null) {
            playlist.stories = new StoryListDao(getContext()).getStories(1, playlistGuid);
        }
        return playlist;
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new app.loaders.PlaylistLoader(getContext(), type, playlistGuid);
    }
}
