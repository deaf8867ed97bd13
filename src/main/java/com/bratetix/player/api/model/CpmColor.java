/*
 * Two colours held as int values, read from JSON through ColorConverter and sent through a Parcel.
 * writeToParcel and the Parcel constructor must handle the two ints in the same order, primary
 * then secondary, or the values swap on the way back.
 */
package com.bratetix.player.api.model;

import api.converter.ColorConverter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class CpmColor implements Parcelable {

    @JsonField(typeConverter = ColorConverter.class)
    public int primaryColor;

    @JsonField(typeConverter = ColorConverter.class)
    public int secondaryColor;

    /**
     * CREATOR rebuilds instances through the protected Parcel constructor, as the Parcelable
     * contract requires.
     */
    public static final Creator<CpmColor> CREATOR = new Creator<CpmColor>() {
        @Override
        public CpmColor createFromParcel(Parcel in) {
            return new CpmColor(in);
        }

        @Override
        public CpmColor[] newArray(int size) {
            return new CpmColor[size];
        }

    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(primaryColor);
        parcel.writeInt(secondaryColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CpmColor(){}

    protected CpmColor(final Parcel in) {
        primaryColor = in.readInt();
        secondaryColor = in.readInt();
    }
}
