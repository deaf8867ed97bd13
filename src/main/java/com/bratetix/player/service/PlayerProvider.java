/*
 * Supplies the ExoPlayer instance to code that needs the player.
 */
package com.bratetix.player.service;

import com.google.android.exoplayer2.ExoPlayer;

public interface PlayerProvider {
    ExoPlayer getPlayer();
}
