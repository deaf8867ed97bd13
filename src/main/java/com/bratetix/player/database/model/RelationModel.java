/*
 * Holds one row linking a relation guid to a story guid, with a type, a sort position and a set of
 * flags. For updates, the row is found by the guid pair rather than by _id: getWhereConditions
 * locates it, getUpdateConditions supplies the three mutable values, and isEqual compares the same
 * pair. The model can also pass between Android components as a Parcelable.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;

public class RelationModel extends CpmDataModel {
    // region Properties
    @NotNull
    public String relationGuid;
    @NotNull
    public String storyGuidId;
    public int relationType;
    public int sortNum;
    @NotNull
    public int relationFlags;
    // endregion

    public RelationModel() {
    }

    //region Helpers
    public void setRelationFlag(boolean flagOn, int flag) {
        // Delegates the bit handling to the inherited setFlag, and the result replaces
        // relationFlags in memory only; nothing is written until the model is saved.
        relationFlags = setFlag(flagOn, relationFlags, flag);
    }

    public boolean hasRelationFlag(int flag) {
        return hasFlag(relationFlags, flag);
    }

    public boolean isSelected() {
        return hasRelationFlag(1);
    }
    //endregion

    @Override
    protected boolean isEqual(@NonNull CpmDataModel other) {
        // This model's relationGuid and storyGuidId must be non-null. The other model's may be
        // null, which simply yields false. Type, sort position and flags are ignored.
        RelationModel otherModel = ((RelationModel) other);
        return this.relationGuid.equals(otherModel.relationGuid)
                && this.storyGuidId.equals(otherModel.storyGuidId);
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // Only the mutable columns are listed. The guid pair is left out because
        // getWhereConditions uses it to find the row. preserveLocalChanges does not change the
        // result.
        return new Condition[]{
                Condition.column("relationType").eq(this.relationType),
                Condition.column("sortNum").eq(this.sortNum),
                Condition.column("relationFlags").eq(this.relationFlags)
        };
    }

    @Override
    protected Condition[] getWhereConditions() {
        // Matching on both guids selects the row even when this instance's id has not been set.
        return new Condition[]{
                Condition.column("relationGuid").is(this.relationGuid),
                Condition.column("storyGuidId").is(this.storyGuidId)
        };

    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; id is written last and read last.
        dest.writeString(this.relationGuid);
        dest.writeString(this.storyGuidId);
        dest.writeInt(this.relationType);
        dest.writeInt(this.sortNum);
        dest.writeInt(this.relationFlags);
        dest.writeLong(this.id);
    }

    protected RelationModel(Parcel in) {
        this.relationGuid = in.readString();
        this.storyGuidId = in.readString();
        this.relationType = in.readInt();
        this.sortNum = in.readInt();
        this.relationFlags = in.readInt();
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<RelationModel> CREATOR = new Parcelable.Creator<RelationModel>() {
        @Override
        public RelationModel createFromParcel(Parcel source) {
            return new RelationModel(source);
        }

        @Override
        public RelationModel[] newArray(int size) {
            return new RelationModel[size];
        }
    };
    //endregion
}
