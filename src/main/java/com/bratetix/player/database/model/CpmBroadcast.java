/*
 * Models one timed audio broadcast that is stored as a database row, filled from JSON, passed
 * between components as a Parcelable and played through the Playable interface. After JSON
 * parsing, normalizeAfterParse derives a missing showGuid and guid and builds the show object.
 * save writes the broadcast row and then each segment, tagged with this guid. startTime is in
 * epoch milliseconds and duration is in seconds. Whether the current time falls inside that window
 * decides the playback URL and the analytics-style label.
 */
package com.bratetix.player.database.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;
import com.bratetix.player.CPMApplication;
import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.common.DateUtils;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import api.converter.OffsetDateConverter;
import app.image.PlaybackUtils;
import app.model.ChapterNavigator;
import app.model.Playable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@JsonObject
public class CpmBroadcast extends CpmDataModel implements Playable {

    /**
     * Only set through setPlayPosition and only read back by getPlayPosition; it is never parceled or
     * stored.
     */
    private long playPosition;

    @JsonField
    @NotNull
    public String title;

    /**
     * Identity of the broadcast: equality and the database row match both use it. When JSON has no
     * "id", it is derived from showGuid and startTime.
     */
    @NotNull
    @JsonField(name = "id")
    public String guid;

    @JsonField(name = "audio")
    public String audioUrl;

    @JsonField(name = "content")
    public String description;

    /**
     * Epoch milliseconds, since isOnAir compares it directly with System.currentTimeMillis.
     */
    @JsonField(name = "time", typeConverter = OffsetDateConverter.class)
    @NotNull
    public long startTime;

    /**
     * Raw show id from JSON, or derived from the title. The serializer writes show.guid under
     * "show" instead of this field.
     */
    @JsonField(name = "show")
    public String showGuid;
    /**
     * Not a JSON field. It is set only by normalizeAfterParse or unparceling, so on a freshly
     * constructed broadcast it is null and the show getters return their fallbacks.
     */
    public CpmShow show;

    /**
     * Length in seconds; getEndTime and getLength convert it to milliseconds.
     */
    @JsonField
    public long duration;

    @JsonField(name = "segments")
    protected List<CpmBroadcastSegment> segments;

    public CpmBroadcast() {

    }

    @Override
    public void save() {
        // Writes this row first through the base upsert, which updates when a row with the same
        // guid exists and inserts otherwise.
        super.save();

        if (segments != null) {
            for (int i = 0, len = segments.size(); i < len; i++) {
                CpmBroadcastSegment segment = segments.get(i);
                // Each segment gets the parent guid before its own upsert so its row links back to
                // this broadcast.
                segment.broadcastGuid = guid;
                segment.save();
            }
        }
    }

    @Override
    protected boolean isEqual(@NonNull CpmDataModel oldDataModel) {
        CpmBroadcast broadcast = ((CpmBroadcast) oldDataModel);
        // Broadcasts with the same guid are equal regardless of their database id.
        return (guid.equals(broadcast.guid));
    }

    @Override
    protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {

        // preserveLocalChanges is not consulted, so every one of these six columns is overwritten
        // on update.
        return new Condition[]{
                Condition.column("title").eq(title),
                Condition.column("description").eq(description),
                Condition.column("audioUrl").eq(audioUrl),
                Condition.column("startTime").eq(startTime),
                Condition.column("duration").eq(duration),
                Condition.column("showGuid").eq(showGuid)
        };
    }

    @Override
    protected Condition[] getWhereConditions() {
        // Rows are matched by guid, not by the numeric id.
        return new Condition[]{
                Condition.column("guid").is(guid)
        };
    }

    @OnJsonParseComplete
    void normalizeAfterParse() {
        // Example: with no show id and title "Rock'n Roll", showGuid becomes "Rock_n_Roll". With
        // an empty title, showGuid stays empty.
        if (TextUtils.isEmpty(showGuid) && !TextUtils.isEmpty(title))
            showGuid = title.replace('\'', '_');

        // Example: showGuid "Rock_n_Roll" and startTime 5000 give guid "Rock_n_Roll-5000". A null
        // showGuid is formatted as "null".
        if (TextUtils.isEmpty(guid))
            guid = String.format(Locale.US, "%s-%d", showGuid, startTime);

        // Built after both derivations so show.guid matches the final showGuid. Any earlier show
        // object is replaced.
        show = new CpmShow(showGuid);
    }

    public List<CpmBroadcastSegment> getSegments() {
        // Creates and keeps an empty list, so callers never get null and items they add stay
        // attached to this broadcast.
        if (segments == null)
            segments = new ArrayList<>();
        return segments;
    }

    public long getEndTime() {
        // Example: startTime 10000 ms and duration 60 s give 10000 + 60000 = 70000.
        return startTime + TimeUnit.SECONDS.toMillis(duration);
    }

    //region Playable
    @Override
    public void setPlaybackUri(String title) {
    }

    @Override
    public String getPlaybackUri() {
        // While on air, the live stream address stored in settings under "urlLivestreamV2" is
        // used; otherwise it is the recording's audioUrl, which may be null.
        if (isOnAir()) {
            Context context = CPMApplication.getContext();
            return CpmSettings.getStoredValue(context, "urlLivestreamV2");
        } else
            return audioUrl;
    }

    @Override
    public String getPlayableId() {
        return guid;
    }

    @Override
    public String getDisplayTitle() {
        return title;
    }

    @Override
    public String getShowTitle() {
        // With no show object, the title falls back to "", the show guid to null and the image id
        // to null.
        return show != null ? show.title : "";
    }

    @Override
    public String getShowGuidOrNull() {
        return show != null ? show.guid : null;
    }

    @Override
    public String getShowImageId() {
        // The image id is read from the show's description field.
        return show != null ? show.description : null;
    }

    @Override
    public CpmStory getStory() {
        // Broadcasts carry no story.
        return null;
    }

    @Override
    public long getStartTime() {
        // getDateString and the "time" field of the serializer depend on this value.
        return startTime;
    }

    @Override
    public boolean isStreamed() {
        return true;
    }

    @Override
    public boolean isBumper() {
        return false;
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
    public boolean isOnAir() {
        // The window is half-open: at exactly the end time the broadcast is no longer on air.
        long now = System.currentTimeMillis();
        return now >= startTime && now < getEndTime();
    }

    @Override
    public int getAvailabilityState() {
        // Audio counts as present only when audioUrl is non-empty and is not the literal text
        // "null". That result is passed as 1 or 0 together with the time window.
        boolean downloaded = !TextUtils.isEmpty(audioUrl) && !audioUrl.equals("null");
        return PlaybackUtils.getAvailabilityState(downloaded ? 1 : 0, startTime, getEndTime(), false);
    }

    @Override
    public int getPlayableType() {
        return 1;
    }

    @Override
    public long getLength() {
        // Converts seconds to milliseconds, for example 90 becomes 90000.
        return duration * 1000;
    }

    @Override
    public List<? extends Chapter> getChapters() {
        // The chapters are the segments, taken through getSegments, so the list is never null.
        return getSegments();
    }

    @Override
    public String getLabelAt(long position) {
        String label;
        // Live label example: with no show object, getShowTitle gives "" and the label falls back
        // to the display title, so "Morning" yields "LiveStream_Morning".
        if (isOnAir()) {
            String showName = getShowTitle();
            label = ("LiveStream_" + (showName == null || showName.isEmpty() ? getDisplayTitle() : showName));
        } else {
            // Replay label: "Replayer_" plus the show title, then "_" and a chapter title when one
            // covers the position, then "_" and the start date in MM/dd/yyyy. For example
            // "Replayer_Jazz_Intro_" followed by the date.
            label = ("Replayer_" + getShowTitle());

            // looking for better label at position
            List<? extends Chapter> chapters = getChapters();
            if (chapters.size() > 0) {
                int chapterIndex = ChapterNavigator.chapterIndexAt(this, position);
                // chapterIndexAt can report -1, so the index is range-checked before use.
                if (chapterIndex > -1 && chapterIndex < chapters.size())
                    label = label + '_' + chapters.get(chapterIndex).getTitle();
            }

            // using gregorian time
            label = label + '_' + getDateString();
        }
        return label;
    }
    //endregion

    //region Parcelable

    public static final Parcelable.Creator<CpmBroadcast> CREATOR = new Parcelable.Creator<CpmBroadcast>() {
        @Override
        public CpmBroadcast createFromParcel(Parcel source) {
            return new CpmBroadcast(source);
        }

        @Override
        public CpmBroadcast[] newArray(int size) {
            return new CpmBroadcast[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor field for
        // field. playPosition is not carried.
        parcel.writeString(guid);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(audioUrl);
        parcel.writeLong(startTime);
        parcel.writeLong(duration);
        // The reader always starts from a fresh list, so a null list comes back empty rather than
        // null.
        parcel.writeList(segments);

        parcel.writeParcelable(show, i);
        parcel.writeString(showGuid);
        // The base id is carried so the copy keeps its row id and hash code.
        parcel.writeLong(id);
    }

    /**
     * Used only by CREATOR to rebuild a broadcast in exactly the order writeToParcel wrote it.
     */
    protected CpmBroadcast(Parcel parcel) {
        guid = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        audioUrl = parcel.readString();
        startTime = parcel.readLong();
        duration = parcel.readLong();

        // readList fills an existing list, so one is created first.
        segments = new ArrayList<>();
        parcel.readList(segments, CpmBroadcastSegment.class.getClassLoader());

        // The CpmShow class loader is passed so the nested parcelable can be instantiated.
        show = parcel.readParcelable(CpmShow.class.getClassLoader());
        showGuid = parcel.readString();
        id = parcel.readLong();
    }
    //endregion

    String getDateString() {
        // Formats the start time via getStartTime, using the default locale and calendar time zone.
        GregorianCalendar calendar = DateUtils.toCalendar(getStartTime());
        return new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
    }

}
