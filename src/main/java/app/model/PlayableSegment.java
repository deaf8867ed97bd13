/*
 * Carries a playable with a position and a duration across parcels, and is the value
 * SegmentListener receives. All fields are final, set once by either the public constructor or the
 * parcel constructor. Both longs are read by position, so writeToParcel and the parcel constructor
 * must keep the same order: playable, then position, then duration.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The playback position within a playable and its duration, in milliseconds; no check keeps the
 * position within the duration.
 */
public class PlayableSegment implements Parcelable {

    private final Playable playable;
    private final long positionMs;
    private final long durationMs;

    public PlayableSegment(Playable playable, long positionMs, long durationMs) {
        this.playable = playable;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
    }

    public Playable getPlayable() {
        return playable;
    }

    public String getPlayableId() {
        // With no playable the result is an empty string.
        return playable != null ? playable.getPlayableId() : "";
    }

    public long getPositionMs() {
        return positionMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.playable, flags);
        dest.writeLong(this.positionMs);
        dest.writeLong(this.durationMs);
    }

    /**
     * Reads in the order written. Swapping the two readLong calls would silently exchange position
     * and duration, since nothing in the parcel tells them apart.
     */
    protected PlayableSegment(Parcel in) {
        this.playable = in.readParcelable(Playable.class.getClassLoader());
        this.positionMs = in.readLong();
        this.durationMs = in.readLong();
    }

    public static final Creator<PlayableSegment> CREATOR = new Creator<PlayableSegment>() {
        @Override
        public PlayableSegment createFromParcel(Parcel source) {
            return new PlayableSegment(source);
        }

        @Override
        public PlayableSegment[] newArray(int size) {
            return new PlayableSegment[size];
        }
    };
}
