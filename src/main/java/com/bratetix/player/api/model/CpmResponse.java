/*
 * Holds a list of items of some CpmDataModel subtype and an integer total, both filled from JSON.
 */
package com.bratetix.player.api.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bratetix.player.database.model.CpmDataModel;

import java.util.List;

@JsonObject
public class CpmResponse<T extends CpmDataModel> {

    @JsonField
    public List<T> items;

    @JsonField
    public int total;
}
