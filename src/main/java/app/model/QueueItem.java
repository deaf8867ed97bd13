/*
 * Holds one queue entry as an immutable value for QueueItemListener: the source queue, an int
 * playback state, the playable and a PlayerState. isPlaying, isNotPlaying, isBuffering and
 * isPaused all read the PlayerState's integer state, where 0 is playing, 1 buffering and 2 paused.
 * Those checks therefore need a non-null player state. Fields are parceled in a fixed order
 * (playback state, playable, player state, queue), and the parcel constructor reads them back in
 * that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.bratetix.player.view.player.PlayerState;

/**
 * Snapshot of one queue entry: its playable, the service's playback state and the player state at
 * creation.
 */
public class QueueItem implements Parcelable {

    /**
     * Only stored and returned; nothing in this class interprets the value.
     */
    private final int playbackState;
    private final Playable playable;
    private final PlayerState playerState;
    private final Queue queue;

    public QueueItem(Queue queue, int playbackState, Playable playable,
                     PlayerState playerState) {
        this.playable = playable;

        this.playbackState = playbackState;
        this.playerState = playerState;
        this.queue = queue;
    }

    public boolean isNotPlaying() {
        // State 0 is playing, so every nonzero state, paused or buffering included, counts as not
        // playing.
        return playerState.getState() != 0;
    }

    public boolean isPlaying() {
        return playerState.getState() == 0;
    }

    public boolean isPaused() {
        return playerState.getState() == 2;
    }

    public boolean isBuffering() {
        return playerState.getState() == 1;
    }

    public boolean isOnAir() {
        return playable != null && playable.isOnAir();
    }

    /**
     * Passing null returns false.
     */
    public boolean matchesPlayableId(String playableId) {
        return playable != null && playableId != null
                && playableId.equals(playable.getPlayableId());
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public Playable getPlayable() {
        return playable;
    }

    @Nullable
    public Queue getQueue() {
        return queue;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * playableId must not be null while a playable is set, since equals is called on it. When the
     * id differs or there is no playable, the default PlayerState is returned instead of this
     * item's state. A caller asking about another entry therefore sees a neutral state.
     */
    public PlayerState getPlayerStateFor(String playableId) {
        return playable != null && playableId.equals(playable.getPlayableId()) ?
                this.getPlayerState() : PlayerState.getDefault();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.playbackState);
        dest.writeParcelable(this.playable, flags);
        dest.writeParcelable(this.playerState, flags);
        dest.writeParcelable(this.queue, flags);
    }

    /**
     * Reads in the order writeToParcel writes. The queue may come back null, matching the Nullable
     * mark on getQueue.
     */
    protected QueueItem(Parcel in) {
        this.playbackState = in.readInt();
        this.playable = in.readParcelable(Playable.class.getClassLoader());
        this.playerState = in.readParcelable(PlayerState.class.getClassLoader());
        this.queue = in.readParcelable(Queue.class.getClassLoader());
    }

    public static final Creator<QueueItem> CREATOR = new Creator<QueueItem>() {
        @Override
        public QueueItem createFromParcel(Parcel source) {
            return new QueueItem(source);
        }

        @Override
        public QueueItem[] newArray(int size) {
            return new QueueItem[size];
        }
    };
}
