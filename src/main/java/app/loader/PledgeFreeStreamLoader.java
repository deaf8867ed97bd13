package app.loader;

import android.content.Context;

import app.model.Playable;

import com.bratetix.player.database.model.PledgeFreeStream;

/**
 * The pledge-free stream, which is built from stored settings rather than read from a table.
 */
public class PledgeFreeStreamLoader extends BaseLoader<Playable> {

    private final String streamGuid;

    public PledgeFreeStreamLoader(Context context, LoaderType type, String streamGuid) {
        super(context, type);
        this.streamGuid = streamGuid;
    }

    /**
     * Each call builds a new stream object and reads no table. This loader does not override
     * createSync.
     */
    public Playable loadStream() {
        return new PledgeFreeStream(streamGuid);
    }

    @Override
    public Playable loadInBackground() {
        return loadStream();
    }
}
