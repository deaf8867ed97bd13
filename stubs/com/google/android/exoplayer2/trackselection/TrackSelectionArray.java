/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. Parameter type of Player.EventListener only.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
