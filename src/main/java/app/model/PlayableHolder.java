/*
 * Wraps one Playable so it can travel as a single Parcelable. The playable is written with
 * writeParcelable and read back through the Playable class loader. CREATOR rebuilds holders
 * through the parcel constructor, which must read exactly what writeToParcel wrote.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayableHolder implements Parcelable {

    private final Playable playable;

    public PlayableHolder(Playable playable) {
        this.playable = playable;
    }

    public Playable getPlayable() {
        return playable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(playable, flags);
    }

    public PlayableHolder(Parcel in) {
        // The Playable interface's class loader is used to load the concrete class recorded in the
        // parcel.
        this.playable = in.readParcelable(Playable.class.getClassLoader());
    }

    public static final Creator<PlayableHolder> CREATOR = new Creator<PlayableHolder>() {
        @Override
        public PlayableHolder createFromParcel(Parcel in) {
            return new PlayableHolder(in);
        }

        @Override
        public PlayableHolder[] newArray(int size) {
            return new PlayableHolder[size];
        }
    };
}
