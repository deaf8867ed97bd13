/*
 * Topic model that is saved through CpmDataModel, filled from JSON by its LoganSquare mapper and
 * passed between components as a Parcelable. saveWithStories saves the topic, then each attached
 * story, and makes sure a RelationModel row links the topic guid to each story guid. Updates
 * locate the row by topicGuid. preserveLocalChanges stops the stored flags and favoritedTime from
 * being overwritten. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import api.converter.IdObjectConverter;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class CpmTopic extends CpmDataModel implements Downloadable {

    @JsonField(name = "id")
    @NotNull
    public String topicGuid;

    @JsonField(name = "image", typeConverter = IdObjectConverter.class)
    public String imageId;

    @JsonField(name = "stories")
    public List<CpmStory> stories;

    /**
     * Bit set read by isFavorite and changed by setFlagBit. It has no JSON annotation, so it never
     * comes from or goes to JSON.
     */
    @NotNull
    public int  flags;

    @JsonField
    @NotNull
    public String title;

    public int position;

    public long favoritedTime;


    public void setFlagBit(boolean enabled, int bit) {
        // Computes the new bit set with the inherited setFlag and stores it back into flags.
        flags = setFlag(enabled, flags, bit);
    }

    /**
     * Saves the topic first. Then, for each story, it looks up a relation by topicGuid and
     * storyGuid, saves the story, and creates a relation only when none is found, so repeated
     * calls reuse one row per pair. The relation is saved every time; with shouldFavorite false,
     * an existing relation keeps its flags. A null element in stories throws NullPointerException
     * when its storyGuid is read.
     */
    public void saveWithStories(final boolean preserveLocalChanges,final  boolean shouldFavorite) {
        super.save(preserveLocalChanges);
        if (stories != null) {
            int storyCount = stories.size();
            for (int i = 0;i < storyCount; i++) {
                CpmStory story = stories.get(i);
                // check for existence of relation
                RelationModel relation = new Select()
                        .from(RelationModel.class)
                        .where(Condition.column("relationGuid").is(topicGuid))
                        .and(Condition.column("storyGuidId").is(story.storyGuid))
                        .querySingle();
                story.save(preserveLocalChanges);
                if (relation == null) {
                    relation = new RelationModel();
                    relation.relationGuid = topicGuid;
                    relation.storyGuidId = story.storyGuid;
                    // New relations get relationType 2, while existing ones keep their stored
                    // type.
                    relation.relationType = 2;
                }
                if (shouldFavorite)
                    relation.setRelationFlag(true, 2);
                relation.save();
            }
        }
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        CpmTopic item = (CpmTopic)object;
        // Equality is by topicGuid alone; a null topicGuid on this side throws
        // NullPointerException.
        return topicGuid.equals(item.topicGuid);
    }

    @Override
    protected Condition[] getUpdateConditions(final boolean preserveLocalChanges) {
        final List<Condition> conditions = new ArrayList<Condition>();
        conditions.add(Condition.column("title").eq(title));
        conditions.add(Condition.column("imageId").eq(valueOf(imageId)));
        // With local changes preserved, the stored flags and favoritedTime are not overwritten.
        if (!preserveLocalChanges) {
            conditions.add(Condition.column("flags").eq(flags));
            conditions.add(Condition.column("favoritedTime").eq(favoritedTime));
        }
        return conditions.toArray(new Condition[conditions.size()]);
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[]{ Condition.column("topicGuid").is(topicGuid) };
    }

    public boolean isFavorite() {
        // Reads flag bit 1 of the topic's own flags, which is separate from the relation flag that
        // saveWithStories sets.
        return hasFlag(flags, 1);
    }

    @Override
    public String getGuid() {
        return topicGuid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        // A topic has no description, so this always returns null.
        return null;
    }

    // Parcelable support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.topicGuid);
        dest.writeString(this.title);
        dest.writeString(this.imageId);
        dest.writeInt(this.position);
        dest.writeInt(this.flags);
        dest.writeLong(this.favoritedTime);
        // The story list is written as a typed list and rebuilt through CpmStory.CREATOR. id goes
        // last, matching the order in which the constructor reads it back.
        dest.writeTypedList(this.stories);
        dest.writeLong(this.id);
    }

    public CpmTopic() {}

    protected CpmTopic(Parcel in) {
        this.topicGuid = in.readString();
        this.title = in.readString();
        this.imageId = in.readString();
        this.position = in.readInt();
        this.flags = in.readInt();
        this.favoritedTime = in.readLong();
        this.stories = in.createTypedArrayList(CpmStory.CREATOR);
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmTopic> CREATOR = new Parcelable.Creator<CpmTopic>() {
        @Override
        public CpmTopic createFromParcel(Parcel source) {
            return new CpmTopic(source);
        }

        @Override
        public CpmTopic[] newArray(int size) {
            return new CpmTopic[size];
        }
    };
}
