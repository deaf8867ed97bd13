package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time range within a playable, with start and end in milliseconds; no check makes start come
 * before end.
 */
public class PlayableSegment implements Parcelable {

    private final Playable playable;
    private final long startMs;
    private final long endMs;

    public PlayableSegment(Playable playable, long startMs, long endMs) {
        this.playable = playable;
        this.startMs = startMs;
        this.endMs = endMs;
    }

    public Playable getPlayable() {
        return playable;
    }

    public String getPlayableTitle() {
        // With no playable the result is an empty string.
        return playable != null ? playable.getPlayableId() : "";
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.playable, flags);
        dest.writeLong(this.startMs);
        dest.writeLong(this.endMs);
    }

    protected PlayableSegment(Parcel in) {
        this.playable = in.readParcelable(Playable.class.getClassLoader());
        this.startMs = in.readLong();
        this.endMs = in.readLong();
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
