/*
 * Base for loaders whose service returns a plain list of models. The list is both what the call
 * emits and what persistence reports, so NetworkLoader's T and R are the same List type.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmDataModel;

import java.util.List;

/**
 * Loader whose network result is a list of models.
 */
public abstract class ModelListLoader<T extends CpmDataModel> extends NetworkLoader<List<T>, List<T>> {

    public ModelListLoader(@NonNull Context context, @NonNull LoaderType config, boolean notifyNewItems) {
        super(context, config, notifyNewItems);
    }
}
