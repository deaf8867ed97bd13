package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;

/**
 * Playable that is not backed by a story; getStory and getImageUrl throw, so callers must not use
 * them on this type.
 */
public class CpmPlayable implements Playable {
    private String url;
    private final String id;
    private final String storyGuid;
    private final String subtitle;
    private final int type;
    private boolean autoAdvance;
    private final long duration;
    private long position;

    /**
     * Type 3 marks it as live (isLive) and the true flag sets autoAdvance.
     */
    public static Playable createBumper(Context context) {
        return new CpmPlayable("a21f0fb3-001b-4d14-9240-e225e931723c", CpmSettings.getStoredValue(context,
                "urlLivestreamBumper"), true, 3);
    }

    /**
     * The first argument becomes id and the second becomes url, so getTitle returns name and
     * getSubtitle returns layerUrl.
     */
    public CpmPlayable(String layerUrl, String name, boolean selected, int type) {
        this.url = name;
        this.id = layerUrl;
        this.storyGuid = null;
        this.subtitle = null;
        this.position = 0;
        this.duration = 0;
        this.autoAdvance = selected;
        this.type = type;
    }

    @Override
    public String getTitle() {
        return url;
    }

    @Override
    public String getSubtitle() {
        return id;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public long getId() {
        // Derived from the string id, so two instances with equal id strings report the same
        // value; id must be non-null.
        return id.hashCode();
    }

    @Override
    public CpmStory getStory() {
        throw new IllegalStateException("Cannot call getStory on CpmPlayable");
    }

    @Override
    public String getSlug() {
        return storyGuid;
    }

    @Override
    public String getImageUrl() {
        throw new IllegalStateException("Cannot call getShowGuid on CpmPlayable");
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Duration of the playable
     */
    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getReleaseTime() {
        // Returns the stored position, which loadQueue sets to the current wall-clock time for
        // type 4 items.
        return position;
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public boolean isDownloaded() {
        // Reports autoAdvance, which setTitle clears once a non-empty URL is applied.
        return autoAdvance;
    }

    @Override
    public void setTitle(String liveUrl) {
        // Null or empty values are ignored and keep the current url and flag.
        if (!TextUtils.isEmpty(liveUrl)) {
            autoAdvance = false;
            this.url = liveUrl;
        }
    }

    @Override
    public String getId2() {
        return "";
    }

    @Override
    public long getLength() {
        // Reported as unbounded length.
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
     * Type 4 is playable and type 3 is live; getIndex exposes the raw type.
     */
    @Override
    public boolean isPlayable() {
        return type == 4;
    }

    @Override
    public boolean isLive() {
        return type == 3;
    }

    @Override
    public int getIndex() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, or values are read into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.id);
        dest.writeString(this.storyGuid);
        dest.writeString(this.subtitle);
        dest.writeByte(this.autoAdvance ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeInt(this.type);
        dest.writeLong(this.position);
    }

    protected CpmPlayable(Parcel in) {
        this.url = in.readString();
        this.id = in.readString();
        this.storyGuid = in.readString();
        this.subtitle = in.readString();
        this.autoAdvance = in.readByte() != 0;
        this.duration = in.readLong();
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
