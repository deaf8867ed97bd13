/*
 * Represents a playable that carries only an id, a playback URL, a streamed flag and a numeric
 * type, with no story, show or chapters behind it. The createBumper factory builds the type-3
 * entry that PlayableQueue.loadPlayable returns in its bumper state, with its URL read from stored
 * settings. Most other getters return fixed values such as availability 1, an unbounded length, an
 * empty show title and null chapters. The object is written to and rebuilt from a Parcel field by
 * field.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;

/**
 * Playable that is not backed by a story; getStory and getShowGuidOrNull throw, so callers must not use
 * them on this type.
 */
public class CpmPlayable implements Playable {
    /**
     * Not final because setPlaybackUri can replace it after construction.
     */
    private String url;
    private final String id;
    private final String displayTitle;
    private final String subtitle;
    private final int type;
    private boolean streamed;
    private final long startTime;
    private long position;

    /**
     * Type 3 marks it as the bumper (isBumper) and the true flag sets streamed.
     */
    public static Playable createBumper(Context context) {
        // The id is a fixed string, so every bumper shares one playable id and, through getId, one
        // numeric id.
        return new CpmPlayable("a21f0fb3-001b-4d14-9240-e225e931723c", CpmSettings.getStoredValue(context,
                "urlLivestreamBumper"), true, 3);
    }

    /**
     * Title and subtitle stay null, and start time and play position start at 0; only the Parcel
     * constructor can restore other values for them.
     */
    public CpmPlayable(String id, String url, boolean streamed, int type) {
        this.url = url;
        this.id = id;
        this.displayTitle = null;
        this.subtitle = null;
        this.position = 0;
        this.startTime = 0;
        this.streamed = streamed;
        this.type = type;
    }

    @Override
    public String getPlaybackUri() {
        return url;
    }

    @Override
    public String getPlayableId() {
        return id;
    }

    @Override
    public String getShowImageId() {
        return null;
    }

    @Override
    public long getId() {
        // Derived from the String hash of the id, so equal ids always give equal numeric ids,
        // although different ids can collide; the int hash is widened to long.
        return id.hashCode();
    }

    @Override
    public CpmStory getStory() {
        throw new IllegalStateException("Cannot call getStory on CpmPlayable");
    }

    @Override
    public String getDisplayTitle() {
        return displayTitle;
    }

    @Override
    public String getShowGuidOrNull() {
        throw new IllegalStateException("Cannot call getShowGuid on CpmPlayable");
    }

    @Override
    public int getAvailabilityState() {
        // Always 1, which PlayableQueue.skipUnplayable accepts, so a queue never steps over this
        // item.
        return 1;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getPlayPosition() {
        return position;
    }

    @Override
    public void setPlayPosition(long position) {
        this.position = position;
    }

    @Override
    public boolean isStreamed() {
        // setPlaybackUri clears it once a non-empty URL is applied.
        return streamed;
    }

    @Override
    public void setPlaybackUri(String liveUrl) {
        // TextUtils.isEmpty is true for both null and "", so either value keeps the old URL and
        // the old streamed flag.
        if (!TextUtils.isEmpty(liveUrl)) {
            streamed = false;
            this.url = liveUrl;
        }
    }

    @Override
    public String getShowTitle() {
        return "";
    }

    @Override
    public long getLength() {
        // The largest long stands in as the length, so no play position ever reaches the end.
        return Long.MAX_VALUE;
    }

    @Override
    public String getLabelAt(long playProgress) {
        return null;
    }

    @Override
    public List<? extends Chapter> getChapters() {
        return null;
    }

    /**
     * Type 4 is on air and type 3 is the bumper; getPlayableType exposes the raw type.
     */
    @Override
    public boolean isOnAir() {
        return type == 4;
    }

    @Override
    public boolean isBumper() {
        return type == 3;
    }

    @Override
    public int getPlayableType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; the boolean
        // travels as one byte.
        dest.writeString(this.url);
        dest.writeString(this.id);
        dest.writeString(this.displayTitle);
        dest.writeString(this.subtitle);
        dest.writeByte(this.streamed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeInt(this.type);
        dest.writeLong(this.position);
    }

    protected CpmPlayable(Parcel in) {
        this.url = in.readString();
        this.id = in.readString();
        this.displayTitle = in.readString();
        this.subtitle = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        this.streamed = in.readByte() != 0;
        this.startTime = in.readLong();
        this.type = in.readInt();
        this.position = in.readLong();
    }

    public static final Parcelable.Creator<CpmPlayable> CREATOR = new Parcelable.Creator<CpmPlayable>() {
        @Override
        public CpmPlayable createFromParcel(Parcel source) {
            return new CpmPlayable(source);
        }

        @Override
        public CpmPlayable[] newArray(int size) {
            return new CpmPlayable[size];
        }
    };
}
