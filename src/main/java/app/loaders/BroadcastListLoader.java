/*
 * Loads the broadcast list through BroadcastService and hands the response's items to
 * BroadcastDao. NetworkLoader.load runs createCall, then persist, and emits the response once
 * saving reports back.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.BroadcastDao;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmBroadcast;

import java.util.List;

import remote.BroadcastService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for broadcasts and persists them to the database.
 */
public class BroadcastListLoader extends ResponseListLoader<CpmBroadcast> {

    /**
     * The two-argument super constructor leaves notifyNewItems false, so loading broadcasts does
     * not run the pending-story pass.
     */
    public BroadcastListLoader(@NonNull Context context, @NonNull LoaderType config) {
        super(context, config);
    }

    @Override
    public String getRequestKey() {
        // The request takes no parameters, so the loader name alone forms the key.
        return config.getLoaderName();
    }

    @Override
    protected Observable<CpmResponse<CpmBroadcast>> createCall(Retrofit retrofit) {
        return retrofit.create(BroadcastService.class)
                .getBroadcasts();
    }

    @Override
    protected void persist(CpmResponse<CpmBroadcast> response, CallbackTransactionListener.ResultCallback<List<CpmBroadcast>> resultCallback) {
        new BroadcastDao(context)
                .saveBroadcasts(response.items, true, resultCallback);
    }
}
