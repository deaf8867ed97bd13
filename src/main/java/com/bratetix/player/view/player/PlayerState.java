/*
 * Value object passed between components and across Parcels, holding a numeric state and four
 * navigation flags. equals and hashCode cover all five fields, and the parcel code writes and
 * reads them in the same fixed order.
 */
package com.bratetix.player.view.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable playback snapshot; state 0 means playing and state 1 buffering.
 */
public class PlayerState implements Parcelable {

    /**
     * Shared default: state 2 with every control disabled; getDefault returns this one instance
     * each time.
     */
    private static PlayerState defaultState = new PlayerState(2, false, false, false, false);

    public static PlayerState getDefault() {
        return defaultState;
    }

    private final int state;
    private final boolean previousEnabled;
    private final boolean nextEnabled;
    private final boolean jumpBackEnabled;
    private final boolean jumpForwardEnabled;

    public PlayerState(int state, boolean previousEnabled, boolean nextEnabled, boolean jumpBackEnabled, boolean jumpForwardEnabled) {
        this.state = state;
        this.previousEnabled = previousEnabled;
        this.nextEnabled = nextEnabled;
        this.jumpBackEnabled = jumpBackEnabled;
        this.jumpForwardEnabled = jumpForwardEnabled;
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 1 counts as buffering; the default's state 2 does not.
     */
    public boolean isBuffering() {
        return state == 1;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public boolean isPreviousEnabled() {
        return previousEnabled;
    }

    public boolean isJumpBackEnabled() {
        return jumpBackEnabled;
    }

    public boolean isJumpForwardEnabled() {
        return jumpForwardEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayerState)) return false;

        PlayerState that = (PlayerState) o;

        if (state != that.state) return false;
        if (jumpBackEnabled != that.jumpBackEnabled) return false;
        if (jumpForwardEnabled != that.jumpForwardEnabled) return false;
        if (previousEnabled != that.previousEnabled) return false;
        return nextEnabled == that.nextEnabled;
    }

    @Override
    public int hashCode() {
        // Example: state 1 with all flags false gives 1, 31, 961, 29791, then 923521; with
        // nextEnabled true it becomes 923522.
        int result = state;
        result = 31 * result + (jumpBackEnabled ? 1 : 0);
        result = 31 * result + (jumpForwardEnabled ? 1 : 0);
        result = 31 * result + (previousEnabled ? 1 : 0);
        result = 31 * result + (nextEnabled ? 1 : 0);
        return result;
    }

    /**
     * Reads in the order writeToParcel writes: state, jump back, jump forward, previous, next.
     * This differs from the constructor's order, so these two methods must change together.
     */
    protected PlayerState(Parcel in) {
        state = in.readInt();
        jumpBackEnabled = in.readByte() != 0;
        jumpForwardEnabled = in.readByte() != 0;
        previousEnabled = in.readByte() != 0;
        nextEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        // Booleans are written as single bytes, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (jumpBackEnabled ? 1 : 0));
        dest.writeByte((byte) (jumpForwardEnabled ? 1 : 0));
        dest.writeByte((byte) (previousEnabled ? 1 : 0));
        dest.writeByte((byte) (nextEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The payload holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances, for example from a Bundle.
     */
    public static final Creator<PlayerState> CREATOR = new Creator<PlayerState>() {
        @Override
        public PlayerState createFromParcel(Parcel in) {
            return new PlayerState(in);
        }

        @Override
        public PlayerState[] newArray(int size) {
            return new PlayerState[size];
        }

    };
}
