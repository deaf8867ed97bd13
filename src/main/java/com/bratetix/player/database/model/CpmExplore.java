/*
 * CpmExplore is one entry of an explore list, stored in the database and passed between components
 * as a Parcelable. Its item holds the linked story, show, topic or playlist. The JSON mapper sets
 * it, or queryItem loads it lazily from guid and type. save stores the entry and then its item,
 * and the condition methods give the base class the columns it works with.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

public class CpmExplore extends CpmDataModel {
    @NotNull
    public String guid;
    public String exploreGuid;
    public String type;
    public int itemOrder;
    @NotNull
    public boolean highlight;

    public CpmDataModel item;

    /**
     * A "show" entry takes one cell and every other type takes two; type must be non-null here.
     */
    public int getNumCells(){
        if(type.equals("show")){
            return 1;
        }
        return 2;
    }

    public CpmExplore() {
    }

    @Override
    public void save() {
        // Stories without a url are not stored
        if(item != null && type.equals("story")){
            // The cast relies on a "story" entry's item being a CpmStory. A story with a null or
            // empty url skips the whole save, so neither this entry nor the story is written.
            CpmStory story = (CpmStory)this.item;
            if(TextUtils.isEmpty(story.url)){
                return;
            }
        }
        super.save();
        // The item is saved after the entry row, with the same preserve-local-changes setting this
        // entry carries.
        if (item != null) {
            item.save(mPreserveLocalChanges);
        }
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        // Entries count as equal when their guids match, so guid must be non-null.
        CpmExplore that = (CpmExplore) object;

        return this.guid.equals(that.guid);
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // The highlight flag is matched against the flags column.
        return new Condition[] { //
                Condition.column("exploreGuid").eq(valueOf(exploreGuid)), //
                Condition.column("type").eq(valueOf(type)), //
                Condition.column("itemOrder").eq(itemOrder), //
                Condition.column("flags").eq(highlight) //
        };
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[] { //
                Condition.column("entryeGuid").is(guid) //
        };
    }

    public CpmDataModel queryItem() {
        // The lookup runs only while item is null, and a loaded item is returned on later calls.
        // guid is matched against each type's own key column, for example storyGuid for "story"
        // but plain guid for "show". No matching row, or an unknown type, leaves item null, so the
        // next call queries again.
        if (item == null) {
            switch (type) {
                case "story":
                    item = new Select() //
                            .from(CpmStory.class) //
                            .where(Condition.column("storyGuid").is(guid)) //
                            .querySingle();
                    break;

                case "show":
                    item = new Select() //
                            .from(CpmShow.class) //
                            .where(Condition.column("guid").is(guid)) //
                            .querySingle();
                    break;

                case "playlist":
                    item = new Select() //
                            .from(CpmPlaylist.class) //
                            .where(Condition.column("playlistGuid").is(guid)) //
                            .querySingle();
                    break;

                case "topic":
                    item = new Select() //
                            .from(CpmTopic.class) //
                            .where(Condition.column("topicGuid").is(guid)) //
                            .querySingle();
                    break;
            }
        }

        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor below, with id
        // last.
        dest.writeString(this.guid);
        dest.writeString(this.exploreGuid);
        dest.writeString(this.type);
        dest.writeInt(this.itemOrder);
        dest.writeByte(this.highlight ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.item, flags);
        dest.writeLong(this.id);
    }

    protected CpmExplore(Parcel in) {
        this.guid = in.readString();
        this.exploreGuid = in.readString();
        this.type = in.readString();
        this.itemOrder = in.readInt();
        this.highlight = in.readByte() != 0;
        // item was written with writeParcelable, so its concrete class is restored through this
        // class loader.
        this.item = in.readParcelable(CpmDataModel.class.getClassLoader());
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmExplore> CREATOR = new Parcelable.Creator<CpmExplore>() {
        @Override
        public CpmExplore createFromParcel(Parcel source) {
            return new CpmExplore(source);
        }

        @Override
        public CpmExplore[] newArray(int size) {
            return new CpmExplore[size];
        }
    };
}
