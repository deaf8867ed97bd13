/*
 * Loads explore items through ExploreService and saves the list with ExploreDao. The service
 * returns a bare list, so this loader extends ModelListLoader and has no response wrapper to
 * unwrap.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.ExploreDao;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmExplore;

import java.util.List;

import remote.ExploreService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for explore items and persists them to the database.
 */
public class ExploreLoader extends ModelListLoader<CpmExplore> {

    public ExploreLoader(@NonNull Context context, @NonNull LoaderType config) {
        // Passing true makes NetworkLoader.load run the pending-story pass after saving and show
        // how many stories were added.
        super(context, config, true);
    }

    @Override
    public String getRequestKey() {
        // The call takes no parameters, so the loader name alone is the key.
        return config.getLoaderName();
    }

    @Override
    protected Observable<List<CpmExplore>> createCall(Retrofit retrofit) {
        return retrofit.create(ExploreService.class)
                .getExplore();
    }

    @Override
    protected void persist(List<CpmExplore> data, CallbackTransactionListener.ResultCallback<List<CpmExplore>> resultCallback) {
        new ExploreDao(context)
                .saveExplores(data, true, resultCallback);
    }
}
