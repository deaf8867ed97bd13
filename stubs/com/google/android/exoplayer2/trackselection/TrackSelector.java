/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. The stand-in plays audio only, so no track is ever selected.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
