/*
 * CpmPlaylist is a playlist record that is parsed from JSON, stored through DBFlow and passed
 * around as a Parcelable. Its stories are linked through RelationModel rows keyed by the playlist
 * guid, each with a sortNum for order. save writes the playlist, deletes relations to stories no
 * longer listed, then saves each story and its relation. queryStories reads the stories back
 * through the same relations. Color arrives as a nested CpmColor and is flattened into
 * primaryColor and secondaryColor by applyColor.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import com.bratetix.player.api.model.CpmColor;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import api.converter.IdObjectConverter;
import app.db.WhereFlagBuilder;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class CpmPlaylist extends CpmDataModel implements Downloadable {
    @NotNull
    @JsonField(name = "id")
    public String guid;

    @NotNull
    @JsonField
    public String title;

    @JsonField(name = "content")
    public String description;

    @JsonField
    public String teaser;

    @JsonField(name = "image", typeConverter = IdObjectConverter.class)
    public String imageId;

    /**
     * Both are filled from color by applyColor and stay 0 if no color was ever applied.
     */
    public int primaryColor;
    public int secondaryColor;

    public String getImage() {
        return null;
    }

    /**
     * Sets or clears the given bit in flags; bit 1 is the one isFavorite checks.
     */
    public void updateFlag(boolean set, int flag) {
        flags = setFlag(set, flags, flag);
    }

    public boolean hasFlagSet(int flag) {
        return hasFlag(flags, flag);
    }

    /**
     * Favorite is flag 1, set with updateFlag(true, 1).
     */
    public boolean isFavorite() {
        return hasFlagSet(1);
    }

    /**
     * Holds local state such as the favorite bit; getUpdateConditions leaves it out when local
     * changes are preserved.
     */
    @NotNull
    public int flags;

    @JsonField(name = "stories")
    public List<CpmStory> stories;

    @JsonField
    CpmColor color;

    @Override
    public void save() {
        super.save();

        // When stories is null, stored relations are left untouched. An empty list instead deletes
        // every relation of this playlist, because nothing can match.
        if (stories != null) {
            int size = stories.size();

            List<RelationModel> savedRelations = new Select().from(RelationModel.class) //
                    .where(Condition.column("relationGuid").is(guid)) //
                    .queryList();

            // Drop relations to stories that are no longer part of the playlist
            if (savedRelations != null && savedRelations.size() > 0) {
                for (RelationModel relation : savedRelations) {
                    boolean matched = false;
                    if (size > 0) {
                        for (CpmStory story : stories) {
                            // A stored relation survives only if some listed story's getPlayableId
                            // equals its storyGuidId.
                            if (story != null && story.getPlayableId().equals(relation.storyGuidId)) {
                                matched = true;
                                break;
                            }
                        }
                    }

                    if (!matched) {
                        relation.delete();
                    }
                }
            }

            // Index i becomes sortNum, so for stories [A, null, B], A gets 0 and B gets 2, and the
            // gap left by the null element is kept.
            for (int i = 0; i < size; i++) {
                CpmStory story = stories.get(i);
                // The parser keeps a null element of the stories array; it has nothing to save.
                if (story == null) {
                    continue;
                }

                // The lookup runs before the story is saved, so an existing relation is reused and
                // only its sortNum changes instead of a second row being added.
                RelationModel existingRelation = new Select().from(RelationModel.class) //
                        .where(Condition.column("relationGuid").is(guid)) //
                        .and(Condition.column("storyGuidId").is(story.storyGuid)) //
                        .querySingle();

                story.save(mPreserveLocalChanges);

                RelationModel relation = existingRelation;
                if (relation == null) {
                    relation = new RelationModel();
                    relation.relationGuid = guid;
                    // A new relation is keyed by story.storyGuid, the same key the lookup above
                    // uses.
                    relation.storyGuidId = story.storyGuid;
                    relation.relationType = 1;
                }

                relation.sortNum = i;
                relation.save();
            }
        }
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        CpmPlaylist that = (CpmPlaylist) object;

        return this.guid.equals(that.guid);
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // With preserveLocalChanges false, seven columns are listed. With true, flags is left out
        // and six remain, so a difference only in flags, such as the favorite bit, plays no part.
        List<Condition> conditionsForEquality = new ArrayList<>();

        conditionsForEquality.add(Condition.column("title").eq(title));
        conditionsForEquality.add(Condition.column("description").eq(valueOf(description)));
        conditionsForEquality.add(Condition.column("teaser").eq(valueOf(teaser)));
        conditionsForEquality.add(Condition.column("imageId").eq(valueOf(imageId)));
        conditionsForEquality.add(Condition.column("primaryColor").eq(primaryColor));
        conditionsForEquality.add(Condition.column("secondaryColor").eq(secondaryColor));

        if (!preserveLocalChanges) {
            conditionsForEquality.add(Condition.column("flags").eq(flags));
        }

        return conditionsForEquality.toArray(new Condition[conditionsForEquality.size()]);
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[] { //
                Condition.column("playlistGuid").is(guid) //
        };
    }

    List<CpmStory> queryStories() {
        // Loads only while stories is null. Any list, even an empty one, is kept and returned on
        // later calls.
        if (stories == null) {
            // Joins stories to their relations and keeps those with flag 1 set on the Stories
            // flags column as WhereFlagBuilder builds it, a non-null url and this playlist's guid,
            // ordered by the sortNum that save assigned.
            stories = new Select().from(CpmStory.class) //
                    .join(RelationModel.class, Join.JoinType.INNER) //
                    .on(Condition.column("storyGuid").is(Condition.column("storyGuidId").columnName())) //
                    .where(new WhereFlagBuilder().whereFlagSetOnColumn("Stories", "flags", 1).getQuery()) //
                    .and(Condition.column("url").isNotNull()) //
                    .and(Condition.column("relationGuid").is(guid)) //
                    .orderBy(OrderBy.columns("sortNum").ascending()) //
                    .queryList();
        }

        return stories;
    }

    /**
     * Runs from the annotation and from the explicit call in the JSON mapper's parse; since it
     * only copies two values, running twice gives the same result.
     */
    @OnJsonParseComplete
    void applyColor() {
        // A null color keeps the current primary and secondary values.
        if (color != null) {
            primaryColor = color.primaryColor;
            secondaryColor = color.secondaryColor;
        }
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor; color is parceled too, so the
        // restored object keeps both the CpmColor and the flattened ints.
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.teaser);
        dest.writeString(this.imageId);
        dest.writeInt(this.primaryColor);
        dest.writeInt(this.secondaryColor);
        dest.writeInt(this.flags);
        // stories may be null here: writeTypedList then writes a null marker, and
        // createTypedArrayList reads it back as null.
        dest.writeTypedList(this.stories);
        dest.writeParcelable(this.color, flags);
        dest.writeLong(this.id);
    }

    public CpmPlaylist() {
    }

    protected CpmPlaylist(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.teaser = in.readString();
        this.imageId = in.readString();
        this.primaryColor = in.readInt();
        this.secondaryColor = in.readInt();
        this.flags = in.readInt();
        this.stories = in.createTypedArrayList(CpmStory.CREATOR);
        this.color = in.readParcelable(CpmColor.class.getClassLoader());
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmPlaylist> CREATOR = new Parcelable.Creator<CpmPlaylist>() {
        @Override
        public CpmPlaylist createFromParcel(Parcel source) {
            return new CpmPlaylist(source);
        }

        @Override
        public CpmPlaylist[] newArray(int size) {
            return new CpmPlaylist[size];
        }
    };
}
