/*
 * Wraps a concrete player with the audio-focus and headphone-unplug handling shared by its
 * subclasses. The public resume, pause and stop methods are final: each first adjusts focus and
 * the noisy receiver, then calls the matching abstract startPlayback, pausePlayback or
 * stopPlayback. Focus changes arrive on the inner listener, which calls back into pause, resume
 * and stop. resumeOnFocusGain is state shared between these paths: it decides whether a pause
 * keeps focus and whether a later focus gain restarts playback.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaDescriptionCompat;

public abstract class BasePlayback {

    /**
     * Matches the system broadcast sent when audio output is about to move to the speaker, such as
     * when headphones are unplugged.
     */
    private static final IntentFilter noisyFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final Context context;
    private final AudioManager audioManager;
    private final AudioFocusListener audioFocusListener;
    private boolean receiverRegistered = false;
    /**
     * True only while playback is paused by a transient focus loss; it makes pause keep focus and
     * lets the next gain restart playback.
     */
    private boolean resumeOnFocusGain = false;
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only if something is playing, so an unplug while already paused does nothing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) &&
                    isPlaying()) {
                pause();
            }
        }
    };




    public BasePlayback(@NonNull Context context) {
        // The application context outlives any screen, so the receiver registration and audio
        // service are not tied to one.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
    }

    public final void resume() {
        // Playback starts only when focus is granted; if it is refused, nothing is registered or
        // started.
        if (audioFocusListener.requestFocus()) {
            registerNoisyReceiver();
            startPlayback();
        }
    }

    public final void pause() {
        // During a transient loss the focus request is kept, so the system still delivers the gain
        // that resumes playback.
        if (!resumeOnFocusGain) {
            audioFocusListener.abandonFocus();
        }
        unregisterNoisyReceiver();
        pausePlayback();
    }

    public final void stop() {
        audioFocusListener.abandonFocus();
        unregisterNoisyReceiver();
        stopPlayback();
    }

    private void registerNoisyReceiver() {
        // The flag keeps register and unregister paired, since unregistering a receiver that is
        // not registered throws.
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            receiverRegistered = false;
        }
    }

    protected abstract void stopPlayback();

    public abstract void playMedia(MediaDescriptionCompat media);

    public abstract boolean isPlaying();

    protected abstract void startPlayback();

    protected abstract void pausePlayback();

    public abstract void seekTo(long position);

    public abstract void skipForward(int skipValue);

    public abstract void rewind(int rewindValue);

    public abstract void setVolume(float volume);

    public abstract void setCustomActionsHidden(boolean hidden);

    public abstract void setPlayingBumper(boolean isLivestream);

    public abstract void setExtraActions(long action);

    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private boolean requestFocus() {
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
        }

        private void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only after a transient-loss pause; otherwise a gain while playing
                    // restores full volume after ducking, from 0.2 back to 1.0.
                    if (resumeOnFocusGain && !isPlaying()) {
                        resume();
                    } else if (isPlaying()) {
                        setVolume(1.0f);
                    }
                    // Cleared after any gain so a later manual pause abandons focus again.
                    resumeOnFocusGain = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    setVolume(0.2f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        // Set before pause so pause sees it and keeps focus.
                        resumeOnFocusGain = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(this);
                    // Clearing the flag means no later gain restarts playback and any later pause
                    // abandons focus normally.
                    resumeOnFocusGain = false;
                    stop();
                    break;
            }
        }
    }
}
