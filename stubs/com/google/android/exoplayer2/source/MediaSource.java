/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. open() is the stand-in's own
 * member: the player calls it off its thread to learn the media's length.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Returns the length in bytes, or C.LENGTH_UNSET for an endless stream.
     */
    long open() throws IOException;
}
