/*
 * Wraps either a topic or an on-demand item as one list entry that can also be handed to playback
 * as a Playable. A topic entry has view type 8 and no on-demand item, so every Playable method
 * returns null, zero or false for it. An on-demand entry has view type 5 and forwards those
 * methods to its on-demand item. Both kinds carry an id hashed from a guid and the upper-cased
 * first letter of a title for section headers, and the object can be written to and rebuilt from a
 * Parcel.
 */
package app.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.model.Playable;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.OnDemandItem;

import java.util.List;

public class ExploreItem
    implements Playable
{
    /**
     * The hash code of a guid widened to long, so two different guids can share an id.
     */
    public final long   id;
    public final int       viewType;
    /**
     * A single upper-cased character from the start of a title; an empty title makes the
     * constructors throw StringIndexOutOfBoundsException.
     */
    public final String headerLetter;
    /**
     * Set only for topic entries; null otherwise.
     */
    public final CpmTopic     topic;
    /**
     * Set only for on-demand entries; null otherwise.
     */
    public final OnDemandItem onDemand;
    
    public ExploreItem(@NonNull CpmTopic topic)
    {
        super();
        this.topic = topic;
        // The id comes from the topic guid, which must be non-null.
        this.id = topic.topicGuid.hashCode();
        viewType = 8;
        onDemand = null;
        headerLetter = Character.toString(Character.toUpperCase(topic.title.charAt(0)));
    }
    public ExploreItem(@NonNull OnDemandItem onDemand)
    {
        super();
        this.onDemand = onDemand;
        // The id comes from the story guid.
        this.id = onDemand.storyGuid.hashCode();
        viewType = 5;
        topic = null;
        // An on-demand entry takes its letter from its topic's title, so it falls under the same
        // section letter as its topic.
        headerLetter = Character.toString(Character.toUpperCase(onDemand.topicTitle.charAt(0)));
    }

    @Override public long getId()
    {
        return id;
    }

    @Override public boolean isOnAir()
    {
        return false;
    }

    @Override public String getPlaybackUri()
    {
        return onDemand != null ? onDemand.getPlaybackUri() : null;
    }

    @Override public boolean isBumper()
    {
        return false;
    }

    @Override public String getPlayableId()
    {
        return onDemand != null ? onDemand.getPlayableId() : null;
    }

    @Override public CpmStory getStory()
    {
        return onDemand != null ? onDemand.getStory() : null;
    }

    @Override public String getDisplayTitle()
    {
        return onDemand != null ? onDemand.getDisplayTitle() : null;
    }

    @Override public String getShowTitle()
    {
        return onDemand != null ? onDemand.getShowTitle() : null;
    }

    @Override public long getStartTime()
    {
        return onDemand != null ? onDemand.getStartTime() : 0;
    }

    @Override public String getShowGuidOrNull()
    {
        return onDemand != null ? onDemand.getShowGuidOrNull() : null;
    }

    @Override public String getShowImageId()
    {
        return onDemand != null ? onDemand.getShowImageId() : null;
    }

    @Override public long getPlayPosition()
    {
        return onDemand != null ? onDemand.getPlayPosition() : 0;
    }

    @Override public int getPlayableType()
    {
        return 0;
    }

    @Override public void setPlayPosition(long position)
    {
        if(onDemand != null) onDemand.setPlayPosition(position);
    }

    @Override public List<? extends Chapter> getChapters()
    {
        return null;
    }

    @Override public boolean isStreamed()
    {
        return onDemand != null
                && onDemand.isStreamed();
    }

    @Override public void setPlaybackUri(String title)
    {
        if(onDemand != null) onDemand.setPlaybackUri(title);
    }

    @Override public int getAvailabilityState()
    {
        return onDemand != null ? onDemand.getAvailabilityState() : 0;
    }

    @Override public long getLength()
    {
        return onDemand != null ? onDemand.getLength() : 0;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    /**
     * The position is ignored. For a topic entry both titles are null and are concatenated as the
     * text "null".
     */
    @Override public String getLabelAt(long position)
    {
        return "OnDemand_" + getShowTitle() + "_" + getDisplayTitle();
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order, so changing one side means changing the other.
        dest.writeInt(this.viewType);
        dest.writeLong(this.id);
        dest.writeString(this.headerLetter);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.onDemand, flags);
    }

    protected ExploreItem(Parcel in)
    {
        this.viewType = in.readInt();
        this.id = in.readLong();
        this.headerLetter = in.readString();
        // Each nested parcelable is read with its own class's loader; a null written here comes
        // back as null.
        this.topic = in.readParcelable(CpmTopic.class.getClassLoader());
        this.onDemand = in.readParcelable(OnDemandItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExploreItem> CREATOR = new Parcelable.Creator<ExploreItem>()
    {
        public ExploreItem createFromParcel(Parcel source) {return new ExploreItem(source);}

        public ExploreItem[] newArray(int size) {return new ExploreItem[size];}
    };
}
