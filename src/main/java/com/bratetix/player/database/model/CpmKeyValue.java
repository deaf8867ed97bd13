/*
 * Stores a key–value pair through CpmDataModel and passes it between Android components as a
 * Parcelable. isEqual compares keys only, getUpdateConditions supplies the value column, and
 * getWhereConditions matches on the key. writeToParcel and the Parcel constructor must use the
 * same field order.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;

public class CpmKeyValue extends CpmDataModel {

    @NotNull
    public String key;

    public String value;

    public CpmKeyValue() {
    }

    public CpmKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        // Two entries with the same key are equal whatever their values. A null key on this side
        // throws NullPointerException, and another model type throws ClassCastException.
        CpmKeyValue item = (CpmKeyValue)object;
        return key.equals(item.key);
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // Only value is updated, whether or not local changes are preserved; the key stays as the
        // lookup condition.
        return new Condition[] {
                Condition.column("value").eq(valueOf(value))
        };
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[] {
                Condition.column("keyValue").is(key)
        };
    }


    // Parcelable support

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order key, value, id must match the Parcel constructor; changing only one side
        // shifts the fields.
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeLong(this.id);
    }

    protected CpmKeyValue(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmKeyValue> CREATOR = new Parcelable.Creator<CpmKeyValue>() {
        @Override
        public CpmKeyValue createFromParcel(Parcel source) {
            return new CpmKeyValue(source);
        }

        @Override
        public CpmKeyValue[] newArray(int size) {
            return new CpmKeyValue[size];
        }
    };
}
