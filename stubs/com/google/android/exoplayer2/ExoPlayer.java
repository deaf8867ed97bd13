/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. A player that plays a MediaSource.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);
}
