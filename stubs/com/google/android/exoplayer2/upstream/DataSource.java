/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. A source of media bytes.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Returns the length in bytes, or C.LENGTH_UNSET when the source does not tell it (a stream).
     */
    long open(DataSpec dataSpec) throws IOException;

    void close() throws IOException;
}
