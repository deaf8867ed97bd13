/*
 * Stores one chapter of a broadcast as its own database row keyed by guid, filled from JSON and
 * passed as a Parcelable. The link to its broadcast is broadcastGuid, which CpmBroadcast.save sets
 * before saving each segment. Through Playable.Chapter it reports start and duration in
 * milliseconds, converted from the stored seconds.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import app.model.Playable;

@JsonObject
public class CpmBroadcastSegment extends CpmDataModel implements Playable.Chapter {

    /**
     * Not part of the JSON, so after parsing it stays null until the parent broadcast saves its
     * segments.
     */
    @NotNull
    public String broadcastGuid;

    @JsonField
    @NotNull
    public String title;

    @NotNull
    @JsonField(name = "id")
    public String guid;

    @NotNull
    @JsonField(name = "content")
    public String description;

    /**
     * Seconds from the broadcast start. getStart converts it, so offset 90 gives 90000 ms.
     */
    @NotNull
    @JsonField
    public long offset;

    @JsonField
    public long duration;

    @Override
    protected boolean isEqual(@NonNull CpmDataModel oldDataModel) {
        CpmBroadcastSegment segment = ((CpmBroadcastSegment) oldDataModel);
        // Segments are equal when their guids match.
        return (guid.equals(segment.guid));
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // The flag is ignored, and every update rewrites all five columns, including the parent
        // link.
        return new Condition[]{
                Condition.column("broadcastGuid").eq(broadcastGuid),
                Condition.column("title").eq(title),
                Condition.column("description").eq(description),
                Condition.column("offset").eq(offset),
                Condition.column("duration").eq(duration)
        };
    }

    @Override
    protected Condition[] getWhereConditions() {
        // Rows are matched by guid.
        return new Condition[]{Condition.column("guid").is(guid)};
    }

    // region Chapter interface

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getDuration() {
        // Seconds to milliseconds, matching getStart.
        return duration * 1000;
    }

    @Override
    public long getStart() {
        return offset * 1000;
    }
    //endregion


    //region Parcelable

    public static final Parcelable.Creator<CpmBroadcastSegment> CREATOR = new Parcelable.Creator<CpmBroadcastSegment>() {
        @Override
        public CpmBroadcastSegment createFromParcel(Parcel source) {
            return new CpmBroadcastSegment(source);
        }

        @Override
        public CpmBroadcastSegment[] newArray(int size) {
            return new CpmBroadcastSegment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must stay identical to the reads in the Parcel constructor.
        parcel.writeString(guid);
        parcel.writeString(broadcastGuid);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeLong(offset);
        parcel.writeLong(duration);
        parcel.writeLong(id);
    }

    /**
     * The JSON mapper builds segments through this no-argument constructor.
     */
    public CpmBroadcastSegment() {

    }

    protected CpmBroadcastSegment(Parcel parcel) {
        guid = parcel.readString();
        broadcastGuid = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        offset = parcel.readLong();
        duration = parcel.readLong();
        id = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion
}
