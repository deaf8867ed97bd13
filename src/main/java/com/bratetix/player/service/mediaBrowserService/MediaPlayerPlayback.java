/*
 * Plays one media item with the platform MediaPlayer on top of the focus handling in BasePlayback,
 * reporting each state change to a PlaybackCallback. playMedia picks either the stored bumper URL
 * or the item's own URI, playFromUri decides whether to reuse or rebuild the player, and
 * BasePlayback.resume then calls startPlayback once focus is granted. updatePlaybackState is the
 * single reporting path: it records the state, flags a reload after a stop or error, and builds
 * the position, actions and custom actions that clients see. The player is created lazily and
 * released on stop or when the media changes.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bratetix.player.api.model.CpmSettings;
import com.wbez.app.R;

public final class MediaPlayerPlayback extends BasePlayback {

    private final Context appContext;
    private MediaPlayer player;
    private PlaybackCallback callback;
    private MediaDescriptionCompat currentDescription;
    private Uri currentUri;
    /**
     * Last reported PlaybackStateCompat state; getAvailableActions and seekTo read it.
     */
    private int state;
    /**
     * Set by a STOPPED or ERROR report and consumed by the next playFromUri, which then rebuilds
     * the player even for the same URI.
     */
    private boolean needsReload;
    private boolean customActionsHidden = false;
    private long extraActions;
    private boolean playingBumper = false;
    /**
     * Position in milliseconds to report after seeking a player that is not playing; -1 means
     * nothing is pending.
     */
    private int pendingSeekPosition = -1;

    public MediaPlayerPlayback(Context context, PlaybackCallback playbackCallback) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.callback = playbackCallback;

    }

    private void createPlayer() {
        // Does nothing if a player exists, so the listeners are attached once per player instance.
        if (player == null) {
            player = new MediaPlayer();

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
                    // Returning true marks the error as handled, so the completion listener is not
                    // invoked for it.
                    return true;
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The flag is cleared before calling playMedia, so that call plays the stored
                    // description's own URI instead of the bumper again.
                    if (playingBumper) {
                        playingBumper = false;
                        playMedia(currentDescription);

                    } else {
                        callback.onPlaybackCompleted();
                    }
                }
            });

        }
    }

    @Override
    public void playMedia(MediaDescriptionCompat media) {
        this.currentDescription = media;
        //play the bumper first if one is pending
        if (playingBumper)
            playFromUri(Uri.parse(CpmSettings.getStoredValue(appContext, "urlLivestreamBumper")));
        else
            playFromUri(media.getMediaUri());
    }

    /**
     * Loads the given uri into a new player and starts it, or resumes the
     * current player if the uri is already loaded.
     */
    private void playFromUri(Uri uri) {
        updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);

        // Example: the same URI after a pause gives false and takes the resume path; the first
        // play or a new URI gives true.
        boolean mediaChanged = (currentUri == null || !uri.equals(currentUri));
        // After a stop the old player has been released, and after an error it was never prepared
        // or has failed, so the same uri has to be loaded again instead of resumed.
        if (this.needsReload) {
            this.needsReload = false;
            mediaChanged = true;
        }

        if (!mediaChanged) {
            if (!isPlaying()) {
                // Goes through BasePlayback.resume so focus is requested before startPlayback.
                resume();
            } else {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
            return;
        } else {
            // The old player is released before a new one is created for the new URI.
            releasePlayer();
        }

        // currentUri is updated before loading, so after a failure the same URI compares equal and
        // only needsReload forces it to load again.
        currentUri = uri;
        createPlayer();
        try {
            player.setDataSource(appContext, uri);
        } catch (Exception e) {
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
            return;
        }

        try {
            // prepare runs synchronously on the calling thread; a failure here or in setDataSource
            // reports ERROR, which also sets needsReload.
            player.prepare();
        } catch (Exception e) {

            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        // If focus is refused inside resume, nothing starts and the last report stays BUFFERING.
        resume();
    }


    @Override
    public void stopPlayback() {
        // The state is reported before releasing, so the reported position still comes from the
        // live player.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    protected void startPlayback() {
        // The isPlaying check avoids a second PLAYING report when resume reaches a player that is
        // already running.
        if (player != null && !player.isPlaying()) {
            player.start();
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    protected void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    private void updatePlaybackState(int state) {
        this.state = state;
        // after a stop or an error the next play request has to reload the media
        if (this.state == PlaybackStateCompat.STATE_STOPPED || this.state == PlaybackStateCompat.STATE_ERROR) {
            needsReload = true;
        }
        long position;
        //report the pending seek position until playback starts
        if (pendingSeekPosition >= 0) {
            position = pendingSeekPosition;
            // The pending position is still reported in this PLAYING update and cleared
            // afterwards. Example: paused, seekTo(60000) reports 60000, the next PLAYING report
            // also says 60000, then later reports read the player.
            if (this.state == PlaybackStateCompat.STATE_PLAYING)
                pendingSeekPosition = -1;
        } else {
            position = player == null
                    ? 0
                    : player.getCurrentPosition();
        }
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (this.state == PlaybackStateCompat.STATE_ERROR) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, appContext.getResources().getString(R.string.playingError));

            // Error reports carry the message with position 0 and speed 0, and no actions.
            builder.setState(this.state, 0, 0);
        } else {
            final long availableActions = getAvailableActions();
            builder.setActions(availableActions);
            addCustomActions(builder);
            // Speed 1 with the elapsed-realtime timestamp lets clients extrapolate the position
            // between reports.
            builder.setState(this.state, position, 1, SystemClock.elapsedRealtime());
        }

        callback.onPlaybackStateChanged(builder.build());
    }

    private void addCustomActions(PlaybackStateCompat.Builder stateBuilder) {

        // Both 15-second jump actions are added together or not at all.
        if (!customActionsHidden) {
            stateBuilder.addCustomAction(
                    new PlaybackStateCompat.CustomAction.Builder("CUSTOM_ACTION_REPLAY_15",
                            appContext.getResources().getString(R.string.replay_15), R.drawable.ic_aa_jump_back_15).build());
            stateBuilder.addCustomAction(
                    new PlaybackStateCompat.CustomAction.Builder("CUSTOM_ACTION_FORWARD_15",
                            appContext.getResources().getString(R.string.forward_15), R.drawable.ic_aa_jump_forward_15).build());
        }
    }


    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        // Example: in PAUSED with extraActions 0 the result is PLAY_FROM_MEDIA_ID,
        // PLAY_FROM_SEARCH, PLAY and STOP; a positive extraActions mask is OR-ed in whatever the
        // state.
        if (extraActions > 0) actions = actions | extraActions;
        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            // Covers BUFFERING and any state not listed above.
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }

        return actions;
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            if (!player.isPlaying()) {
                // Recorded only when not playing; while playing, the report reads the player's own
                // position instead.
                pendingSeekPosition = ((int) position);
            }
            player.seekTo((int) position);
            // Set the state (to the current state) because the position changed and should
            // be reported to clients.
            updatePlaybackState(state);
        }
    }


    @Override
    public void skipForward(int skipValue) {
        // Seconds become milliseconds: at 30000 ms, skipForward(15) seeks to 45000.
        if (player != null)
            seekTo(player.getCurrentPosition() + (skipValue * 1000));
    }

    @Override
    public void rewind(int rewindValue) {
        // At 50000 ms, rewind(10) seeks to 40000.
        if (player != null)
            seekTo(player.getCurrentPosition() - (rewindValue * 1000));
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void setCustomActionsHidden(boolean customActionsHidden) {
        this.customActionsHidden = customActionsHidden;
    }

    @Override
    public void setPlayingBumper(boolean playingBumper) {
        // Takes effect only if set before playMedia; the completion listener clears it once the
        // bumper ends.
        this.playingBumper = playingBumper;
    }

    @Override
    public void setExtraActions(long extraActions) {
        this.extraActions = extraActions;
    }
}
