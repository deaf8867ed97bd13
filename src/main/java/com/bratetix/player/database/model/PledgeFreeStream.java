/*
 * Builds a one-hour broadcast whose audio URL comes from stored settings and whose start is the
 * top of the current hour. It plays the stored URL directly and labels every position with the
 * same date-based string. It also implements Parcelable, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.api.model.CpmSettings;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.Calendar;

public class PledgeFreeStream extends CpmBroadcast {
    public PledgeFreeStream(){
        // Without an argument the guid is a fixed constant, so every default instance shares it.
        this("CpmPledgeFreeStreamGUID");
    }

    public PledgeFreeStream(String guid){
        // The URL is read once at construction; later changes to the setting do not reach an
        // existing instance.
        this.audioUrl = CpmSettings.getStoredValue(CPMApplication.getInstance(), "urlPledgeFreeStream");
        this.title = CPMApplication.getInstance().getString(R.string.pfsTitle);
        // Duration is 60 * 60, that is 3600.
        this.duration = 60 * 60;
        this.guid = guid;
        // start of the current hour
        Calendar calendar = Calendar.getInstance();
        // Zeroing milliseconds, seconds and minutes moves the time to the hour's start in local
        // time: 14:37:12.345 becomes 14:00:00.000, and startTime takes its epoch milliseconds.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        this.startTime = calendar.getTime().getTime();
    }

    @Override
    public int getPlayableType(){
        return 6;
    }

    @Override
    public String getPlaybackUri(){
        return this.audioUrl;
    }

    @Override
    public String getLabelAt(long playPosition){
        // The play position is ignored, so each call within one instance gives the same label.
        return "Pledge_Free_Stream_" + this.getDateString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field, or every later read shifts
        // and gets the wrong value.
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.audioUrl);
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
        dest.writeList(this.segments);
        dest.writeParcelable(this.show, flags);
        dest.writeString(this.showGuid);
        dest.writeLong(this.id);
    }

    /**
     * Restores audioUrl and startTime from the parcel instead of re-reading settings or the clock,
     * so a copy keeps the original values.
     */
    protected PledgeFreeStream(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.audioUrl = in.readString();
        this.startTime = in.readLong();
        this.duration = in.readLong();
        // readList fills an existing list, so a new one is created first.
        this.segments = new ArrayList<CpmBroadcastSegment>();
        in.readList(this.segments, CpmBroadcastSegment.class.getClassLoader());
        this.show = in.readParcelable(CpmShow.class.getClassLoader());
        this.showGuid = in.readString();
        this.id = in.readLong();
    }

    public static final Creator<PledgeFreeStream> CREATOR = new Creator<PledgeFreeStream>() {
        @Override
        public PledgeFreeStream createFromParcel(Parcel source) {
            return new PledgeFreeStream(source);
        }

        @Override
        public PledgeFreeStream[] newArray(int size) {
            return new PledgeFreeStream[size];
        }
    };
}
