package com.bratetix.player.database.model;

/**
 * A model with an ID value.
 */
public interface Identifiable {

    /**
     * @return the ID value of the model
     */
    long getId();
}
