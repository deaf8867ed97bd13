/*
 * The shared base of the database models. save performs an upsert: exists looks for a row through
 * the subclass's where conditions, then update or insert runs. update turns the subclass's column
 * conditions into the SET clause, scoped by the same where conditions. save(boolean) turns on
 * mPreserveLocalChanges for the length of one save call.
 */
package com.bratetix.player.database.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.structure.BaseModel;

@JsonObject
public abstract class CpmDataModel extends BaseModel implements Identifiable, Parcelable {

    public long id;

    /**
     * True only during save(boolean); update passes it to getUpdateConditions.
     */
    protected boolean mPreserveLocalChanges;

    protected abstract boolean isEqual(@NonNull CpmDataModel oldDataModel);

    @NonNull
    protected String valueOf(@Nullable String value) {
        return value == null ? "" : value;
    }

    protected boolean hasFlag(int flags, int queryFlag) {
        // True only when every bit of queryFlag is set. For example, flags 0b110 with query 0b010
        // gives true, but with query 0b011 gives false.
        return ((flags & queryFlag) == queryFlag);
    }

    protected int setFlag(boolean enable, int flags, int newFlag) {
        // Example: enable false, flags 0b111 and newFlag 0b010 give 0b101.
        return enable ? (flags | newFlag) : (flags & (~newFlag));
    }

    protected abstract Condition[] getUpdateConditions(boolean preserveLocalChanges);

    protected abstract Condition[] getWhereConditions();

    @Override
    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        return isEqual(((CpmDataModel) o));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean exists() {
        // A row counts as existing when one matches the subclass's where conditions, such as the
        // guid.
        CpmDataModel model = new Select().from(getClass()).where(getWhereConditions()).querySingle();
        return model != null;
    }

    @Override
    public void save() {
        if (exists())
            update();
        else
            insert();
    }

    public void save(boolean preserveLocalChanges) {
        mPreserveLocalChanges = preserveLocalChanges;
        save();
        // Reset afterwards so a later plain save() passes false.
        mPreserveLocalChanges = false;
    }

    @Override
    public void update() {
        Condition[] conditions = getUpdateConditions(mPreserveLocalChanges);
        // When a subclass returns null or no conditions, no update statement is issued.
        if (conditions != null && conditions.length > 0) {
            new Update<>(getClass())
                    .set(conditions)
                    .where(getWhereConditions())
                    .queryClose();
        }
    }
}
