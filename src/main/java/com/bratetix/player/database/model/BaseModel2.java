package com.bratetix.player.database.model;

/**
 * A model with an ID value.
 */
public interface BaseModel2 {

    /**
     * @return the ID value of the model
     */
    long getId();
}
