package com.bratetix.player.view.player;

/**
 * Notified with the active controls and their playable/playing flags.
 */
public interface PlayerChangeListener {
    void onPlayerChanged(PlayerControls playerControls, boolean isPlayable, boolean isPlaying);
}
