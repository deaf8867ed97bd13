/*
 * Holds one show as a record that is mapped from JSON, stored in the database and passed in
 * parcels. After JSON parsing, onParseComplete derives titleLetter from title and folds listable
 * and order into the flags bit set. getUpdateConditions supplies the column values for a row
 * update, and getWhereConditions picks the row by guid. writeToParcel and the Parcel constructor
 * move the fields across processes in one fixed order that both must share.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import api.converter.ColorConverter;
import api.converter.IdObjectConverter;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;

import java.util.ArrayList;
import java.util.List;

@JsonObject
public class CpmShow extends CpmDataModel implements Downloadable {

    @JsonField(name = "id")
    @NotNull
    public String guid;

    @JsonField
    @NotNull
    public String title;

    /**
     * Not read from JSON; onParseComplete fills it from title.
     */
    @NotNull
    public String titleLetter;

    @JsonField
    public String teaser;

    @JsonField(name = "content")
    public String description;

    @JsonField
    boolean listable;

    /**
     * ID of image via {@link IdObjectConverter}.
     */
    @JsonField(name = "image", typeConverter = IdObjectConverter.class)
    public String imageId;

    @JsonField(typeConverter = ColorConverter.class)
    public int color;

    /**
     * Bit set: 1 mirrors listable, 2 marks followed, 4 marks publish-date ordering; other bits are
     * left as they are.
     */
    @NotNull
    public int flags;

    /**
     * Not read from JSON; it is only written to the database when local changes are not preserved.
     */
    public long favoritedTime;

    /**
     * Read only during parsing; it is neither an update column nor parceled, so its effect
     * survives only as bit 4 of flags.
     */
    @JsonField
    String order;

    public CpmShow() {
    }

    public CpmShow(String guid) {
        this.guid = guid;
    }

    /**
     * Hands the value, the current flags and the bit to setFlag and stores the result back in
     * flags, so callers change a bit through this method.
     */
    public void updateFlag(boolean value, int flag) {
        flags = setFlag(value, flags, flag);
    }

    public boolean isFlagSet(int flag) {
        return hasFlag(flags, flag);
    }

    /**
     * Two shows count as equal when their guids match; no other field is compared, and the cast
     * expects a CpmShow.
     */
    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        CpmShow show = (CpmShow) object;
        return this.guid.equals(show.guid);
    }

    /**
     * Six conditions are always added; without preserveLocalChanges there are eight. With it set,
     * flags and favoritedTime are left out, so a refresh keeps the local favorite state. listable
     * and order are not columns here; they reach the database through flags.
     */
    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        List<Condition> conditions = new ArrayList<>();

        conditions.add(Condition.column("title").eq(title));
        conditions.add(Condition.column("titleLetter").eq(titleLetter));
        conditions.add(Condition.column("description").eq(valueOf(description)));
        conditions.add(Condition.column("teaser").eq(valueOf(teaser)));
        conditions.add(Condition.column("imageId").eq(valueOf(imageId)));
        conditions.add(Condition.column("color").eq(color));

        if (!preserveLocalChanges) {
            conditions.add(Condition.column("flags").eq(flags));
            conditions.add(Condition.column("favoritedTime").eq(favoritedTime));
        }

        return conditions.toArray(new Condition[conditions.size()]);
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[]{Condition.column("guid").is(guid)};
    }

    @OnJsonParseComplete
    void onParseComplete() {
        // Runs after every JSON field is set, so title already holds its parsed value when the
        // letter is taken.
        titleLetter = computeTitleLetter();
        // flag 1 mirrors "listable", flag 4 marks shows ordered by publish date
        updateFlag(listable, 1);
        // Only the exact lowercase "published" sets bit 4; other values leave the bit as it was,
        // and nothing here clears it.
        if (!TextUtils.isEmpty(order) && "published".equals(order)) {
            updateFlag(true, 4);
        }
    }

    /**
     * Skips characters until the first letter, which is upper-cased, or the first digit, which is
     * kept as is. For example, "  the Show" gives "T" and "(3) Days" gives "3". A null, empty or
     * "!!!" title gives "?".
     */
    private String computeTitleLetter() {

        if (!TextUtils.isEmpty(title)) {
            final int length = title.length();

            for (int i = 0; i < length; ++i) {
                final char currentChar = title.charAt(i);
                if (Character.isLetter(currentChar)) {
                    return Character.toString(currentChar).toUpperCase();
                } else if (Character.isDigit(currentChar)) {
                    return Character.toString(currentChar);
                }
            }
        }

        return "?";
    }

    /**
     * Reads bit 2 of flags; nothing in this class sets that bit.
     */
    public boolean isFavorite() {
        return hasFlag(flags, 2);
    }

    @Override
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

    /**
     * The parameter flags hides the field, hence this.flags. The order here must match the Parcel
     * constructor exactly, so a new field goes at the same position in both. listable travels as
     * one byte, 1 or 0, and the inherited id goes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeString(this.titleLetter);
        dest.writeString(this.description);
        dest.writeString(this.teaser);
        dest.writeString(this.imageId);
        dest.writeInt(this.color);
        dest.writeInt(this.flags);
        dest.writeLong(this.favoritedTime);
        dest.writeByte(this.listable ? (byte) 1 : (byte) 0);
        dest.writeLong(this.id);
    }

    protected CpmShow(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.titleLetter = in.readString();
        this.description = in.readString();
        this.teaser = in.readString();
        this.imageId = in.readString();
        this.color = in.readInt();
        this.flags = in.readInt();
        this.favoritedTime = in.readLong();
        // Any nonzero byte reads back as true, matching the 1 written for true.
        this.listable = in.readByte() != 0;
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmShow> CREATOR = new Parcelable.Creator<CpmShow>() {
        @Override
        public CpmShow createFromParcel(Parcel source) {
            return new CpmShow(source);
        }

        @Override
        public CpmShow[] newArray(int size) {
            return new CpmShow[size];
        }
    };
}
