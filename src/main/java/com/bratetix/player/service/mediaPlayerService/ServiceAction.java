package com.bratetix.player.service.mediaPlayerService;

import com.bratetix.player.PlayerService;

/**
 * A command to run against the player service once it is bound.
 */
public interface ServiceAction {
    /**
     * When issued through ServiceBinding, this runs on the main thread and gets the bound service,
     * never null.
     */
    void execute(PlayerService service);
}
