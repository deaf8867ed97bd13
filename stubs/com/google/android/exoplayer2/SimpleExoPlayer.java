/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. It stands in for the audio device and makes no sound: prepare
 * opens the media off the calling thread to learn its length (taken as 128 kbit/s audio; a stream
 * without a length never ends), then it keeps the play/pause state and a position that advances
 * with SystemClock.elapsedRealtime while playing, ends at the duration, and reports state changes,
 * seeks and errors to its listeners on the thread that created it.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Reaches STATE_READY as soon as the media's length is known, without loading or decoding any
 * media data; onTimelineChanged, onTracksChanged, onLoadingChanged and onPlaybackParametersChanged
 * are never called here, whereas the real player reports them as playback proceeds.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final long BYTES_PER_SECOND = 128000 / 8;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionSetAtMs;
    private int preparation;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (getCurrentPosition() < durationMs) {
                scheduleEnd();
            } else if (repeatMode != REPEAT_MODE_OFF) {
                seekTo(0);
            } else {
                setState(STATE_ENDED);
            }
        }
    };

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        final int id = ++preparation;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        positionSetAtMs = SystemClock.elapsedRealtime();
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = C.LENGTH_UNSET;
                IOException error = null;
                try {
                    length = mediaSource.open();
                } catch (IOException e) {
                    error = e;
                }
                final long result = length;
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == preparation) {
                            onPrepared(result, failure);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer:open").start();
    }

    private void onPrepared(long length, IOException error) {
        if (error != null) {
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            for (EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            setState(STATE_IDLE);
            return;
        }
        // A 4,800,000-byte file gives 4,800,000 × 1000 / 16,000 = 300,000 ms; the real player
        // reads the duration from the media itself instead of estimating it from the byte count.
        durationMs = length == C.LENGTH_UNSET ? C.TIME_UNSET : length * 1000 / BYTES_PER_SECOND;
        setState(STATE_READY);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionSetAtMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            notifyState();
        }
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (EventListener listener : listeners) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    @Override
    public void seekTo(long positionMs) {
        long position = Math.max(0, positionMs);
        this.positionMs = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        positionSetAtMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void stop() {
        ++preparation;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isRunning()) {
            position += SystemClock.elapsedRealtime() - positionSetAtMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        positionSetAtMs = SystemClock.elapsedRealtime();
        if (playbackState != state) {
            playbackState = state;
            scheduleEnd();
            notifyState();
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (isRunning() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endTask, durationMs - getCurrentPosition());
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
