/*
 * Receives state reports from a playback; overriding onPlaybackCompleted is optional, as its
 * default does nothing.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackCallback {

    public abstract void onPlaybackStateChanged(PlaybackStateCompat playbackState);

    public void onPlaybackCompleted() {

    }

}
