/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. The stand-in reads no container format.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
