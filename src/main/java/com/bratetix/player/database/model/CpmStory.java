/*
 * Holds one story as a record that is mapped from JSON, stored in the database, passed in parcels
 * and played through the Playable methods. JSON parsing fills the raw fields. onParseComplete then
 * attaches a show built from its guid, copies url and start and end times from the first audio
 * entry, and sets bit 1 of flags by whether a url exists. The playback methods read these fields:
 * getPlaybackUri chooses url or downloadFile through isStreamed, and getLength and
 * getDurationMinutes use the two times. getUpdateConditions lists the columns for an update and
 * can leave out local play state.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import api.converter.DateConverter;
import api.converter.IdArrayConverter;
import com.bratetix.player.api.model.CpmAudio;
import app.image.PlaybackUtils;
import app.model.Playable;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@JsonObject
public class CpmStory extends CpmDataModel implements Playable {

    @JsonField(name = "id")
    @NotNull
    public String storyGuid;

    /**
     * Never read from JSON directly; it comes from showGuid in onParseComplete or from a parcel.
     */
    public CpmShow show;

    @JsonField
    public String title;

    @JsonField
    public String displayTitle;

    @JsonField(name = "content")
    public String longDescription;

    @JsonField
    public String teaser;

    @JsonField
    public String displayTeaser;

    /**
     * IDs of multiple images, via {@link IdArrayConverter}.
     */
    @JsonField(name = "images", typeConverter = IdArrayConverter.class)
    public String imageIds;

    @JsonField(name = "published", typeConverter = DateConverter.class)
    public Date publishDate;

    /**
     * Filled from the first audio entry; bit 1 of flags records whether it is non-empty.
     */
    public String url;

    /**
     * Set through setPlaybackUri, and filled from the Downloads table by the aliases in
     * getColumnAliases.
     */
    public String downloadFile;

    @NotNull
    public long startTime;

    @NotNull
    public long endTime;

    /**
     * Changed by setPlayPosition; it reaches the database only when local changes are not
     * preserved.
     */
    public long playPosition;

    @NotNull
    public int flags;

    @NotNull
    public long lastPlayDate;

    public CpmStory() {
    }

    public void updateFlag(boolean value, int flag) {
        flags = setFlag(value, flags, flag);
    }

    public boolean isFlagSet(int flag) {
        return hasFlag(flags, flag);
    }

    @Override
    public void insert() {
        updateFlag(true, 512);
        super.insert();
    }

    public long getDurationMinutes() {
        // Rounds milliseconds to the nearest minute. For example, 90,000 ms is 1.5 and gives 2,
        // while 89,999 ms gives 1.
        return Math.round(getLength() / 60000d);
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel object) {
        // Equality rests on storyGuid alone, and the cast expects a CpmStory.
        CpmStory story = (CpmStory) object;
        return this.storyGuid.equals(story.storyGuid);
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
        // Eleven conditions are always added; without preserveLocalChanges there are fifteen.
        List<Condition> conditions = new ArrayList<>();

        // The showGuid column is written from getShowGuidOrNull, which returns show.guid, and is null
        // when show is null.
        conditions.add(Condition.column("showGuid").eq(valueOf(getShowGuidOrNull())));
        conditions.add(Condition.column("title").eq(valueOf(title)));
        conditions.add(Condition.column("displayTitle").eq(valueOf(displayTitle)));
        conditions.add(Condition.column("longDescription").eq(valueOf(longDescription)));
        conditions.add(Condition.column("teaser").eq(valueOf(teaser)));
        conditions.add(Condition.column("displayTeaser").eq(valueOf(displayTeaser)));
        // The column is named imageId but takes the imageIds string.
        conditions.add(Condition.column("imageId").eq(valueOf(imageIds)));
        conditions.add(Condition.column("publishDate").eq(publishDate));
        conditions.add(Condition.column("url").eq(valueOf(url)));

        conditions.add(Condition.column("startTime").eq(startTime));
        conditions.add(Condition.column("endTime").eq(endTime));

        // With preserveLocalChanges set, download, playback progress, flags and last-play state are
        // left out, so a refresh from the server keeps local play state.
        if (!preserveLocalChanges) {
            conditions.add(Condition.column("downloadFile").eq(downloadFile));
            conditions.add(Condition.column("playPosition").eq(playPosition));
            conditions.add(Condition.column("flags").eq(flags));
            conditions.add(Condition.column("lastPlayDate").eq(lastPlayDate));
        }

        return conditions.toArray(new Condition[conditions.size()]);
    }

    @Override
    protected Condition[] getWhereConditions() {
        return new Condition[]{Condition.column("storyGuid").is(storyGuid)};
    }

    @OnJsonParseComplete
    void onParseComplete() {

        // A story with no "show" key keeps show null, so getShowTitle returns an empty string and
        // getShowGuidOrNull returns null.
        if (showGuid != null) {
            // The new show holds only its guid, so getShowTitle returns null rather than an empty
            // string until its title is filled.
            show = new CpmShow(showGuid);
        }

        // only the first audio entry is used
        if (audios != null && audios.size() > 0) {
            CpmAudio audio = audios.get(0);
            url = audio.path;
            startTime = audio.published;
            endTime = audio.endMillis;
        }

        // Runs on every parse. False is passed when url is null or empty, for example when no
        // audio entry was present.
        updateFlag(!TextUtils.isEmpty(url), 1);
    }

    @Nullable
    public String getImageIds() {
        return imageIds;
    }

    /** Playback Methods **/

    @Override
    public CpmStory getStory() {
        return this;
    }

    @Override
    public boolean isOnAir() {
        return false;
    }

    @Override
    public int getPlayableType() {
        return 0;
    }

    @Override
    public int getAvailabilityState() {
        // A result of 0 from PlaybackUtils is reported as 1; every other state passes through
        // unchanged.
        int state = PlaybackUtils.getAvailabilityState(flags, startTime, endTime, true);
        return state == 0 ? 1 : state;
    }

    @Override
    public String getPlaybackUri() {
        // Streams from url unless isStreamed finds a usable downloadFile.
        return isStreamed() ? url : downloadFile;
    }

    @Override
    public String getPlayableId() {
        return storyGuid;
    }

    @Override
    public String getDisplayTitle() {
        return displayTitle;
    }

    @Override
    public String getShowTitle() {
        return show != null ? show.title : "";
    }

    @Override
    public long getStartTime() {
        return startTime;
    }


    @Override
    public String getShowGuidOrNull() {
        return show != null ? show.guid : null;
    }

    @Override
    public String getShowImageId() {
        return show != null ? show.imageId : null;
    }

    @Override
    public long getPlayPosition() {
        return playPosition;
    }

    @Override
    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public boolean isStreamed() {
        // Counts as streamed when downloadFile is null, empty or the literal text "null"; any
        // other value is used as the local file.
        return TextUtils.isEmpty(downloadFile) || "null".equals(downloadFile);
    }

    @Override
    public void setPlaybackUri(String file) {
        downloadFile = file;
    }

    public boolean isSavedFromShow() {
        return isFlagSet(16);
    }

    @Override
    public long getLength() {
        // Negative when endTime is earlier than startTime, and 0 when both are unset.
        return endTime - startTime;
    }

    @Override
    public String getLabelAt(long position) {
        // position is ignored. For example, show title "News" and display title "Ep 1" give
        // "OnDemand_News_Ep 1", and with no show the result is "OnDemand__Ep 1".
        return "OnDemand_" + getShowTitle() + "_" + getDisplayTitle();
    }

    @Override
    public boolean isBumper() {
        return false;
    }

    @Override
    public List<? extends Chapter> getChapters() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    public static ColumnAlias[] getColumnAliases() {
        // Selects every Stories column, written as `Stories`.*, plus Downloads.showFile renamed to
        // downloadFile, so a joined row fills that field.
        return new ColumnAlias[]{
                ColumnAlias.columnRaw(String.format(Locale.US, "`%s`.*", "Stories")),
                ColumnAlias.columnWithTable("Downloads", "showFile")
                        .as("downloadFile")
        };
    }

    /**
     * Read from JSON only as input for onParseComplete, and also carried in parcels.
     */
    @JsonField(name = "show")
    String showGuid;

    @JsonField(name = "audio")
    List<CpmAudio> audios;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in the Parcel constructor must match this order exactly. A null publishDate
     * is written as -1. show is nested as its own parcelable, audios is written as a typed list,
     * and the inherited id goes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.storyGuid);
        dest.writeParcelable(this.show, flags);
        dest.writeString(this.title);
        dest.writeString(this.displayTitle);
        dest.writeString(this.longDescription);
        dest.writeString(this.teaser);
        dest.writeString(this.displayTeaser);
        dest.writeString(this.imageIds);
        dest.writeLong(this.publishDate != null ? this.publishDate.getTime() : -1);
        dest.writeString(this.url);
        dest.writeString(this.downloadFile);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.playPosition);
        dest.writeInt(this.flags);
        dest.writeLong(this.lastPlayDate);
        dest.writeString(this.showGuid);
        dest.writeTypedList(this.audios);
        dest.writeLong(this.id);
    }

    protected CpmStory(Parcel in) {
        this.storyGuid = in.readString();
        this.show = in.readParcelable(CpmShow.class.getClassLoader());
        this.title = in.readString();
        this.displayTitle = in.readString();
        this.longDescription = in.readString();
        this.teaser = in.readString();
        this.displayTeaser = in.readString();
        this.imageIds = in.readString();
        long tmpPublishDate = in.readLong();
        // -1 is read back as null, mirroring how writeToParcel stores a missing date.
        this.publishDate = tmpPublishDate == -1 ? null : new Date(tmpPublishDate);
        this.url = in.readString();
        this.downloadFile = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.playPosition = in.readLong();
        this.flags = in.readInt();
        this.lastPlayDate = in.readLong();
        this.showGuid = in.readString();
        // Uses CpmAudio.CREATOR to rebuild the list written by writeTypedList.
        this.audios = in.createTypedArrayList(CpmAudio.CREATOR);
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<CpmStory> CREATOR = new Parcelable.Creator<CpmStory>() {
        @Override
        public CpmStory createFromParcel(Parcel source) {
            return new CpmStory(source);
        }

        @Override
        public CpmStory[] newArray(int size) {
            return new CpmStory[size];
        }
    };
}
