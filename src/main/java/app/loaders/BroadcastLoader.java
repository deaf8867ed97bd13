/*
 * Loads one broadcast by id through BroadcastService and saves it with BroadcastDao.
 * NetworkLoader.load emits the broadcast after the save's callback reports back.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.BroadcastDao;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmBroadcast;

import remote.BroadcastService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for a broadcast and persists it to the database.
 */
public class BroadcastLoader extends ModelLoader<CpmBroadcast> {

    /**
     * Passed to getBroadcast and appended to the request key.
     */
    private final String broadcastId;

    public BroadcastLoader(@NonNull Context context, @NonNull LoaderType config,
                           String broadcastId) {
        // notifyNewItems stays false, so no pending-story pass follows the save.
        super(context, config);
        this.broadcastId = broadcastId;
    }

    @Override
    public String getRequestKey() {
        // Appending the id gives each broadcast its own key: loader name "broadcast" and id "7"
        // give "broadcast7".
        return config.getLoaderName() + broadcastId;
    }

    @Override
    protected Observable<CpmBroadcast> createCall(Retrofit retrofit) {
        return retrofit.create(BroadcastService.class)
                .getBroadcast(broadcastId);
    }

    @Override
    protected void persist(CpmBroadcast data, CallbackTransactionListener.ResultCallback<CpmBroadcast> resultCallback) {
        new BroadcastDao(context)
                .saveBroadcast(data, true, resultCallback);
    }
}
