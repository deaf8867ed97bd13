/*
 * Owns one ExoPlayer and plays through a Queue set by playQueue or playQueueAt, loading each
 * Playable with playCurrent and then prepare. The player listener turns ExoPlayer's events into
 * playback codes through setPlaybackState. That method starts or stops a one-second progress loop
 * and republishes both the item and the position. publishItem sends a QueueItem to the notifier,
 * the position tracker and the player-state callbacks, while publishSegment sends a
 * PlayableSegment to the notifier, the tracker and the queue-state callbacks. When an item ends
 * the queue moves on by itself, and the binder's calls act on the same player, queue and playable
 * fields.
 */
package com.bratetix.player.service.mediaPlayerService;

import app.media.MediaNotifier;
import app.model.Playable;
import app.model.PlayableHolder;
import app.model.PlayableSegment;
import app.model.Queue;
import app.model.QueueHolder;
import app.model.QueueItem;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.PlayerService;
import com.bratetix.player.PlayerStateCallback;
import com.bratetix.player.QueueStateCallback;
import com.bratetix.player.service.PlaybackPositionTracker;
import com.bratetix.player.service.PlayerEventAdapter;
import com.bratetix.player.service.PlayerProvider;
import com.bratetix.player.view.player.PlayerState;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.wbez.app.R;

import media.PlayerCallback;
import rx.Observable;

/**
 * Plays the queue handed over by PlaybackController and reports every change as a QueueItem and
 * every position as a PlayableSegment to the notifier, the position tracker and the registered
 * callbacks. The playback state is 0 idle, 1 buffering, 2 playing, 3 paused, 4 ended; the
 * PlayerState state is 0 playing, 1 buffering, 2 anything else.
 */
public class MediaPlayerService extends Service implements PlayerProvider {

    /**
     * Each list gets its own kind of update: player-state callbacks receive items and queue-state
     * callbacks receive segments. onDestroy kills both lists.
     */
    private final RemoteCallbackList<PlayerStateCallback> playerStateCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<QueueStateCallback> queueStateCallbacks = new RemoteCallbackList<>();
    /**
     * Created while onCreate runs on the main thread, so the progress loop runs on the main
     * looper.
     */
    private final Handler handler = new Handler();
    private SimpleExoPlayer player;
    private MediaNotifier mediaNotifier;
    private PlaybackPositionTracker positionTracker;

    /**
     * Null until the first playQueue or playQueueAt; publishItem checks for that before reading
     * it.
     */
    private Queue queue;
    /**
     * Null when nothing is loaded. publishSegment then does nothing, and the listener's idle case
     * reads this field to tell paused from idle.
     */
    private Playable playable;
    /**
     * Holds one of the codes 0 to 4 and is written only by setPlaybackState.
     */
    private int playbackState;

    /**
     * Publishes the position and an analytics heartbeat once a second. setPlaybackState posts it
     * only for state 2 and removes it on every change, so at most one chain of posts is running.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            publishSegment();
            CPMApplication.getAnalytics().trackHeartbeat();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());
        // Buffering while meant to play gives 1 and ready while playing gives 2; either state with
        // playWhenReady false gives 3.
        player.addListener(new PlayerEventAdapter() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        setPlaybackState(playWhenReady ? 1 : 3);
                        break;
                    case Player.STATE_READY:
                        setPlaybackState(playWhenReady ? 2 : 3);
                        break;
                    case Player.STATE_ENDED:
                        setPlaybackState(4);
                        // the bumper and the live tail follow the last item
                        if (queue.moveToNext()) {
                            // Passing 0 lets playCurrent open an on-demand item at its saved
                            // position.
                            playCurrent(0);
                        }
                        break;
                    default:
                        // Idle with an item still loaded, as after stop or an error, reads as
                        // paused, so resume can reopen it. With no item loaded it reads as idle.
                        setPlaybackState(playable != null ? 3 : 0);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The active network info is recorded together with the error.
                ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                CPMApplication.getAnalytics().trackPlayerError(playable, error, connectivity.getActiveNetworkInfo());
                // The failure reaches the screens only through this local broadcast, not through
                // the callbacks, and the player is not restarted here.
                LocalBroadcastManager.getInstance(MediaPlayerService.this).sendBroadcast(new Intent(PlayerCallback.ACTION_PLAYER_ALERT)
                        .putExtra(PlayerCallback.EXTRA_TITLE, getString(R.string.mediaError))
                        .putExtra(PlayerCallback.EXTRA_MESSAGE, getString(R.string.playingError)));
            }

            @Override
            public void onPositionDiscontinuity() {
                // A seek publishes the new position at once instead of waiting for the next tick.
                publishSegment();
            }
        });
        mediaNotifier = new MediaNotifier(this, this);
        positionTracker = new PlaybackPositionTracker(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The loop reads the player, so it is stopped before the player is released.
        handler.removeCallbacks(progressTask);
        player.release();
        // Cleared before setPlaybackState, so that call's publishSegment returns early and never
        // reads the released player, while publishItem still reports state 0.
        playable = null;
        setPlaybackState(0);
        stopForeground(true);
        // Also cancels the notification posted under this id.
        NotificationManagerCompat.from(this).cancel(4345082);
        // Drops every registered callback, so no broadcast reaches them after destruction.
        playerStateCallbacks.kill();
        queueStateCallbacks.kill();
        super.onDestroy();
    }

    @Override
    public ExoPlayer getPlayer() {
        return player;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * At the live tail the newest on-air broadcast is appended first, unless the item there is still
     * on air itself (the pledge-free stream, or a broadcast played while on air); when none is on air
     * the queue has nothing left to play. A position of 0 starts an on-demand item at its saved
     * position.
     */
    private void playCurrent(long position) {
        if (queue.isAtLiveEnd() && !queue.loadPlayable(this).isOnAir()) {
            // Blocks until the append finishes. An error is turned into an empty result, and the
            // item is loaded again afterwards either way.
            queue.appendOnAirBroadcast(this).onErrorResumeNext(Observable.<Playable>empty()).toBlocking().lastOrDefault(null);
        }
        playable = queue.loadPlayable(this);
        // player.stop unloads the old source, and state 0 publishes an item with no playable.
        if (playable == null || (queue.isAtLiveEnd() && !playable.isOnAir())) {
            playable = null;
            player.stop();
            setPlaybackState(0);
            return;
        }
        // Example: skipToNext passes 0, so an on-demand item saved at 120000 ms opens there and an
        // on-air item opens at 0, while playQueueAt with 30000 opens at 30000 for both kinds.
        prepare(position > 0 || playable.isOnAir() ? position : playable.getPlayPosition());
    }

    private void prepare(long position) {
        // Builds a new source from the item's URI on every call, so a resume from idle loads the
        // stream again.
        player.prepare(new ExtractorMediaSource(Uri.parse(String.valueOf(playable.getPlaybackUri())),
                new DefaultDataSourceFactory(this, getPackageName()), new DefaultExtractorsFactory(), null, null));
        // The seek is queued before playback starts, so play begins at that position rather than
        // at 0.
        player.seekTo(position);
        player.setPlayWhenReady(true);
        // Publishing here lets listeners see the new item before the player reports its first
        // state change.
        publishItem();
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        // Removing before any post keeps a single loop even when state 2 is set twice in a row.
        handler.removeCallbacks(progressTask);
        if (state == 2) {
            handler.post(progressTask);
        }
        publishItem();
        publishSegment();
    }

    private void publishItem() {
        // Only items that are neither on air nor a bumper can be seeked, and this one flag fills
        // both of the last PlayerState arguments.
        boolean seekable = playable != null && !playable.isOnAir() && !playable.isBumper();
        // the screens get a copy, as across processes: what they do with it leaves this queue alone
        QueueItem item = new QueueItem(queue != null ? queue.copy() : null, playbackState, playable, new PlayerState(
                playbackState == 2 ? 0 : playbackState == 1 ? 1 : 2,
                queue != null && queue.hasPrevious(), queue != null && queue.hasNext(), seekable, seekable));
        // The notifier and the tracker are called in-process first; the remote callbacks follow.
        mediaNotifier.onItemChanged(item);
        positionTracker.onItemChanged(item);
        // beginBroadcast must be paired with the finishBroadcast below. A callback whose process
        // has died throws RemoteException, which is logged so the remaining callbacks still get
        // the item.
        int count = playerStateCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                playerStateCallbacks.getBroadcastItem(i).onItemChanged(item);
            } catch (RemoteException e) {
                Log.w("MediaPlayerService", e);
            }
        }
        playerStateCallbacks.finishBroadcast();
    }

    private void publishSegment() {
        if (playable == null) {
            return;
        }
        // getDuration returns C.TIME_UNSET while the length is not yet known, and the item's own
        // length is used in that case.
        long duration = player.getDuration();
        PlayableSegment segment = new PlayableSegment(playable, player.getCurrentPosition(),
                duration != C.TIME_UNSET ? duration : playable.getLength());
        mediaNotifier.onSegmentChanged(segment);
        positionTracker.onSegmentChanged(segment);
        // Uses the same broadcast pairing as publishItem, this time over the queue-state list.
        int count = queueStateCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                queueStateCallbacks.getBroadcastItem(i).onSegmentChanged(segment);
            } catch (RemoteException e) {
                Log.w("MediaPlayerService", e);
            }
        }
        queueStateCallbacks.finishBroadcast();
    }

    /**
     * Remote interface returned by onBind; each call runs against this service's player, queue and
     * playable.
     */
    private final PlayerService.Stub binder = new PlayerService.Stub() {
        @Override
        public void playQueue(QueueHolder queueHolder) {
            playQueueAt(queueHolder, 0);
        }

        @Override
        public void playQueueAt(QueueHolder queueHolder, long position) {
            // Replaces any earlier queue outright; playCurrent then loads its current item.
            queue = queueHolder.getQueue();
            playCurrent(position);
        }

        /**
         * After stop or an error the item is opened again where it was left.
         */
        @Override
        public void resume() {
            if (playable == null) {
                return;
            }
            // Idle means stop or an error released the source, so it is prepared again at the
            // current position; otherwise only playWhenReady needs setting.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                prepare(player.getCurrentPosition());
            } else {
                player.setPlayWhenReady(true);
            }
        }

        @Override
        public void pause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public void stop() {
            // Keeps playable set, so the listener reports paused (3) and resume can reopen the
            // item.
            player.stop();
        }

        @Override
        public void seekTo(int offsetMs) {
            // Relative seek: at 60000 ms an offset of -15000 lands at 45000 ms.
            player.seekTo(player.getCurrentPosition() + offsetMs);
        }

        @Override
        public void seekToPosition(int positionMs) {
            // Absolute position in milliseconds from the start of the item.
            player.seekTo(positionMs);
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            player.setRepeatMode(repeatMode);
        }

        @Override
        public void skipToNext() {
            // Does nothing before a queue is set or when the queue cannot move on.
            if (queue != null && queue.moveToNext()) {
                playCurrent(0);
            }
        }

        @Override
        public void skipToPrevious() {
            if (queue != null && queue.moveToPrevious()) {
                playCurrent(0);
            }
        }

        @Override
        public int getPlaybackState() {
            return playbackState;
        }

        @Override
        public PlayableHolder getCurrentPlayableHolder() {
            // The wrapped item is null when nothing is loaded.
            return new PlayableHolder(playable);
        }

        @Override
        public void registerQueueStateCallback(QueueStateCallback callback) {
            queueStateCallbacks.register(callback);
        }

        @Override
        public void registerPlayerStateCallback(PlayerStateCallback callback) {
            playerStateCallbacks.register(callback);
        }

        @Override
        public void unregisterPlayerStateCallback(PlayerStateCallback callback) {
            playerStateCallbacks.unregister(callback);
        }
    };
}
