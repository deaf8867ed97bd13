package com.bratetix.player.view.player;

/**
 * Notified with the active controls, whether the change is animated and whether the player is now
 * expanded.
 */
public interface PlayerChangeListener {
    void onPlayerChanged(PlayerControls playerControls, boolean animated, boolean expanded);
}
