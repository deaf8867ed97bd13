/*
 * Reads one broadcast by guid from the database and refreshes it through the network loader of the
 * same simple name in app.loaders. That name clash is why the sync class is written fully
 * qualified.
 */
package app.loader;

import android.content.Context;

import app.data.BroadcastDao;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmBroadcast;

/**
 * One broadcast with its show and segments.
 */
public class BroadcastLoader extends BaseLoader<CpmBroadcast> {

    private final String broadcastGuid;

    public BroadcastLoader(Context context, LoaderType type, String broadcastGuid) {
        super(context, type);
        this.broadcastGuid = broadcastGuid;
    }

    public CpmBroadcast loadBroadcast() {
        return new BroadcastDao(getContext()).findByGuid(broadcastGuid, true);
    }

    @Override
    public CpmBroadcast loadInBackground() {
        // Delegates to loadBroadcast, which can also be called directly for the same database
        // read.
        return loadBroadcast();
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new app.loaders.BroadcastLoader(getContext(), type, broadcastGuid);
    }
}
