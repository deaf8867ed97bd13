/*
 * Base for loaders that fetch and save one model. The model type fills both NetworkLoader
 * parameters, so the saved object is reported as the same type that was fetched.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmDataModel;

/**
 * Loader whose network result is a single model.
 */
public abstract class ModelLoader<T extends CpmDataModel> extends NetworkLoader<T, T> {

    /**
     * Leaves notifyNewItems false through NetworkLoader's two-argument constructor.
     */
    public ModelLoader(@NonNull Context context, @NonNull LoaderType config) {
        super(context, config);
    }

    public ModelLoader(@NonNull Context context, @NonNull LoaderType config, boolean notifyNewItems) {
        super(context, config, notifyNewItems);
    }
}
