/*
 * Reads recent broadcasts, with segments attached when attachSegments is set, and syncs through
 * BroadcastListLoader.
 */
package app.loader;

import android.content.Context;

import app.data.BroadcastDao;
import app.loaders.BroadcastListLoader;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmBroadcast;

import java.util.List;

/**
 * Broadcasts of the last week and ahead, refreshed from the schedule.
 */
public class BroadcastsLoader extends BaseLoader<List<CpmBroadcast>> {

    private final boolean attachSegments;

    public BroadcastsLoader(Context context, LoaderType type, boolean attachSegments) {
        super(context, type);
        this.attachSegments = attachSegments;
    }

    @Override
    public List<CpmBroadcast> loadInBackground() {
        // attachSegments only changes the database read. The sync below takes no such argument, so
        // every instance submits the same list request.
        return new BroadcastDao(getContext()).getRecent(attachSegments);
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new BroadcastListLoader(getContext(), type);
    }
}
