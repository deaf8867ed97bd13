/*
 * Data holder for a donate card: identifier, name, platform and display texts as strings, an
 * integer version, and two image fields whose JSON values are read through IdObjectConverter. It
 * has no logic of its own.
 */
package com.bratetix.player.api.model;

import api.converter.IdObjectConverter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class CpmDonateCard {

    @JsonField
    public String  cardId;
    @JsonField
    public int      version;
    @JsonField
    public String  cardName;
    @JsonField
    public String  platform;
    @JsonField
    public String  title;
    @JsonField
    public String  description;
    @JsonField(typeConverter = IdObjectConverter.class)
    public String  primaryImage;
    @JsonField(typeConverter = IdObjectConverter.class)
    public String  secondaryImage;
    @JsonField
    public String  buttonText;

}
