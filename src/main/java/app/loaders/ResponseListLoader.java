/*
 * Base for loaders whose service wraps the list in a CpmResponse. The call emits the response,
 * while persistence reports the saved List, so subclasses pass response.items to their DAO.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmDataModel;

import java.util.List;

/**
 * Loader whose network result is a CpmResponse holding a list of models.
 */
public abstract class ResponseListLoader<T extends CpmDataModel> extends NetworkLoader<CpmResponse<T>, List<T>> {

    public ResponseListLoader(@NonNull Context context, @NonNull LoaderType config) {
        // The two-argument form leaves notifyNewItems false.
        super(context, config);
    }

    public ResponseListLoader(@NonNull Context context, @NonNull LoaderType config, boolean notifyNewItems) {
        super(context, config, notifyNewItems);
    }
}
