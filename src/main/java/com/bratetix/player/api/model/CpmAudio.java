/*
 * Audio item read from JSON (path, duration and a published time read through IsoDateConverter)
 * that can also travel in a Parcel. endMillis is not in the JSON; it is derived once parsing
 * finishes.
 */
package com.bratetix.player.api.model;

import api.converter.IsoDateConverter;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;

import java.util.concurrent.TimeUnit;

@JsonObject
public class CpmAudio implements Parcelable{

    @JsonField
    public String path;
    @JsonField
    public long duration;
    @JsonField(name = "published", typeConverter = IsoDateConverter.class)
    public long published;

    public long endMillis;

    @OnJsonParseComplete
    void onJsonParseComplete() {
        // Duration counts seconds and is scaled to milliseconds before adding: published 1000 and
        // duration 30 give 1000 + 30000 = 31000.
        endMillis = published + TimeUnit.SECONDS.toMillis(duration);
    }

    public static final Creator<CpmAudio> CREATOR = new Creator<CpmAudio>() {
        @Override
        public CpmAudio createFromParcel(Parcel in) {
            return new CpmAudio(in);
        }

        @Override
        public CpmAudio[] newArray(int size) {
            return new CpmAudio[size];
        }

    };

    /**
     * The Parcel constructor reads these four values back in exactly this order, so both must
     * change together; endMillis is carried over rather than recomputed.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeLong(duration);
        parcel.writeLong(published);
        parcel.writeLong(endMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CpmAudio(){}

    protected CpmAudio(final Parcel in){
        path = in.readString();
        duration = in.readLong();
        published = in.readLong();
        endMillis = in.readLong();
    }
}
