/*
 * Reads explore entries of the given type and resolves each entry's item before delivery, so those
 * extra reads also run on the loader's background thread.
 */
package app.loader;

import android.content.Context;

import app.data.ExploreDao;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmExplore;

import java.util.List;

/**
 * Explore entries of one type, or of every type for null, each with its item.
 */
public class ExploreLoader extends BaseLoader<List<CpmExplore>> {

    private final String exploreType;

    public ExploreLoader(Context context, LoaderType type, String exploreType) {
        super(context, type);
        this.exploreType = exploreType;
    }

    @Override
    public List<CpmExplore> loadInBackground() {
        List<CpmExplore> explores = new ExploreDao(getContext()).getByType(exploreType);
        for (CpmExplore explore : explores) {
            // One item query runs per entry, and an empty list makes no further reads.
            explore.queryItem();
        }
        return explores;
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        // exploreType is not passed to the sync, so loaders of different types submit the same
        // network request.
        return new app.loaders.ExploreLoader(getContext(), type);
    }
}
