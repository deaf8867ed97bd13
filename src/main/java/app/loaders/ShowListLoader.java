/*
 * Loads the show list through ShowService and saves the response's items with ShowDao. load emits
 * the response after the save reports back.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.ShowDao;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmShow;

import java.util.List;

import remote.ShowService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for shows and persists them to the database.
 */
public class ShowListLoader extends ResponseListLoader<CpmShow> {

    public ShowListLoader(@NonNull Context context, @NonNull LoaderType config) {
        // True makes load run the pending-story pass after saving and show the count of added
        // stories.
        super(context, config, true);
    }

    @Override
    public String getRequestKey() {
        // The request has no parameters, so the loader name is the key.
        return config.getLoaderName();
    }

    @Override
    protected Observable<CpmResponse<CpmShow>> createCall(Retrofit retrofit) {
        return retrofit.create(ShowService.class)
                .getShows();
    }

    @Override
    protected void persist(CpmResponse<CpmShow> response, CallbackTransactionListener.ResultCallback<List<CpmShow>> resultCallback) {
        new ShowDao(context)
                .saveShows(response.items, true, resultCallback);
    }
}
