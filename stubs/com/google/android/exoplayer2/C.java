/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. Constants.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int LENGTH_UNSET = -1;

    private C() {
    }
}
