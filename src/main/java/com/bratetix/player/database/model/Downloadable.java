package com.bratetix.player.database.model;

/**
 * An item with a GUID.
 */
public interface Downloadable extends Identifiable {
    /**
     * The identity used for downloads, alongside the id from Identifiable.
     */
    String getGuid();
}
