package com.bratetix.player.database.model;

/**
 * An item with a GUID.
 */
public interface Downloadable extends BaseModel2 {
    /**
     * The identity used for downloads, alongside the id from BaseModel2.
     */
    String getGuid();
}
