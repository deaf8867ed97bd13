/*
 * Holds one on-demand playback entry (topic, story and show text, a publish date, a millisecond
 * start/end span and a resume position) and exposes it through the Playable interface. Most
 * Playable answers are delegated to the attached CpmStory, with a fixed fallback of null, empty
 * string, false or 0 when story is null. Duration, display title and play position come from the
 * item's own fields. The item is passed around as a Parcelable: writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR rebuilds it through that
 * constructor.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.model.Playable;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The inherited rowId serves as getId and is parcelled as the last value.
 */
public class OnDemandItem extends IdentifiedQueryModel implements Playable {

    public String topicGuid;
    public String topicTitle;
    public int topicFlags;
    public String storyGuid;
    public String showTitle;
    public String storyTitle;
    public String displayTitle;
    public Date publishDate;
    /**
     * Millisecond bounds; endTime minus startTime is the span every duration method starts from.
     */
    public long startTime;
    public long endTime;
    /**
     * Resume offset read and written through the Playable getter and setter; it does not affect
     * the duration.
     */
    public long playPosition;
    public int relationFlags;

    public RelationModel relation;

    /**
     * Delegate for playback URI, show title, show guid, show image, streaming and availability;
     * may be null.
     */
    public CpmStory story;

    public OnDemandItem() {
    }

    public long getDurationMillis() {
        return getDuration(TimeUnit.MILLISECONDS);
    }

    /**
     * Milliseconds are returned as is, minutes are rounded to the nearest whole minute, and every
     * other unit is truncated by TimeUnit.convert.
     */
    public long getDuration(@NonNull TimeUnit units) {
        long millis = endTime - startTime;
        switch (units) {
            case MILLISECONDS:
                return millis;
            case MINUTES:
                // Rounds rather than truncates: a 90,000 ms span gives 1.5, which rounds to 2, and
                // a 150,000 ms span gives 3.
                return Math.round((double) millis / TimeUnit.MINUTES.toMillis(1));
            default:
                // Truncates: a 90,000 ms span gives 90 in SECONDS and 0 in HOURS.
                return units.convert(millis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public long getId() {
        return rowId;
    }

    @Override
    public String getPlaybackUri() {
        return story != null ? story.getPlaybackUri() : null;
    }

    @Override
    public String getPlayableId() {
        return storyGuid;
    }

    @Override
    public CpmStory getStory() {
        return story;
    }

    @Override
    public int getPlayableType() {
        return 0;
    }

    @Override
    public String getDisplayTitle() {
        return displayTitle;
    }

    @Override
    public String getShowTitle() {
        // Read from the story's show, not from the showTitle field; the empty-string fallback
        // keeps getLabelAt free of the text null for the show part.
        return story != null ? story.getShowTitle() : "";
    }

    @Override
    public boolean isOnAir() {
        return false;
    }

    @Override
    public boolean isBumper() {
        return false;
    }

    /**
     * getDuration(TimeUnit) and getLength give the span.
     */
    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getShowGuidOrNull() {
        return story != null ? story.getShowGuidOrNull() : null;
    }

    @Override
    public String getShowImageId() {
        return story != null ? story.getShowImageId() : null;
    }

    @Override
    public long getPlayPosition() {
        return playPosition;
    }

    @Override
    public List<? extends Playable.Chapter> getChapters() {
        return null;
    }

    @Override
    public void setPlayPosition(final long position) {
        playPosition = position;
    }

    @Override
    public boolean isStreamed() {
        return story != null && story.isStreamed();
    }

    @Override
    public void setPlaybackUri(final String title) {
        // Forwarded to the story; with no story the value is dropped and getPlaybackUri keeps
        // returning null.
        if (story != null) story.setPlaybackUri(title);
    }

    @Override
    public int getAvailabilityState() {
        return story != null ? story.getAvailabilityState() : 0;
    }

    @Override
    public long getLength() {
        return getDurationMillis();
    }

    @Override
    public String getLabelAt(final long position) {
        // The label is the same for every position; with no story and a display title of News it
        // is OnDemand__News, and a null display title appears as the text null.
        return "OnDemand_" + getShowTitle() + "_" + getDisplayTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicGuid);
        dest.writeString(this.topicTitle);
        dest.writeInt(this.topicFlags);
        dest.writeString(this.storyGuid);
        dest.writeString(this.showTitle);
        dest.writeString(this.storyTitle);
        dest.writeString(this.displayTitle);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.publishDate != null ? this.publishDate.getTime() : -1);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.playPosition);
        dest.writeInt(this.relationFlags);
        // Nested parcelables; the constructor reads them back in this order with each class's own
        // loader.
        dest.writeParcelable(this.story, flags);
        dest.writeParcelable(this.relation, flags);
        dest.writeLong(this.rowId);
    }

    /**
     * Must read exactly the sequence writeToParcel writes; any added field has to go into both at
     * the same position.
     */
    protected OnDemandItem(Parcel in) {
        this.topicGuid = in.readString();
        this.topicTitle = in.readString();
        this.topicFlags = in.readInt();
        this.storyGuid = in.readString();
        this.showTitle = in.readString();
        this.storyTitle = in.readString();
        this.displayTitle = in.readString();
        long tmpPublishDate = in.readLong();
        this.publishDate = tmpPublishDate == -1 ? null : new Date(tmpPublishDate);
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.playPosition = in.readLong();
        this.relationFlags = in.readInt();
        this.story = in.readParcelable(CpmStory.class.getClassLoader());
        this.relation = in.readParcelable(RelationModel.class.getClassLoader());
        this.rowId = in.readLong();
    }

    public static final Parcelable.Creator<OnDemandItem> CREATOR = new Parcelable.Creator<OnDemandItem>() {
        public OnDemandItem createFromParcel(Parcel source) {
            return new OnDemandItem(source);
        }

        public OnDemandItem[] newArray(int size) {
            return new OnDemandItem[size];
        }
    };
}
