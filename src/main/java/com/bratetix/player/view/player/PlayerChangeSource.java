/*
 * Lets a PlayerChangeListener be registered for changes to the active player controls.
 */
package com.bratetix.player.view.player;

public interface PlayerChangeSource {
    void setOnPlayerChangeListener(PlayerChangeListener listener);
}
