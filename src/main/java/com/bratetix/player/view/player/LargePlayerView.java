/*
 * Full-height player panel with a seek bar, position and duration labels, a busy indicator and an
 * overlay that blocks input while the panel is disabled. updateState maps a queue item's
 * PlayerState onto the play, previous, next and jump controls, and updateProgress keeps the seek
 * bar in step with the current segment. The seeking flag, set by the seek bar listener, stops
 * progress updates from moving the thumb during a drag. Releasing the thumb asks
 * PlaybackController to seek. On-air content locks the seek bar against touch.
 */
package com.bratetix.player.view.player;

import app.model.Playable;
import app.model.PlaybackController;
import app.model.PlayableSegment;
import app.model.QueueItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratetix.player.common.DateUtils;
import com.wbez.app.R;

public class LargePlayerView extends PlaybackPanelView {

    private View busyView;
    private View disabledLayer;
    private View playbackTimeView;
    private TextView positionView;
    private TextView durationView;
    private SeekBar seekBar;

    /**
     * True between the start and the stop of a thumb drag; read by updateProgress.
     */
    private boolean seeking;
    /**
     * Lets previous and next be enabled regardless of PlayerState, though next still needs the
     * item to be off air.
     */
    private boolean jumpAlwaysActive;
    private boolean singleSegmentMode;

    private boolean touchLocked;

    public LargePlayerView(Context context) {
        super(context);
        // Only an instance created in code is sized here, to the full player height in pixels.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.fullPlayerHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelSize);
        setLayoutParams(lp);
    }

    public LargePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LargePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSingleSegmentMode(boolean singleSegmentMode) {
        this.singleSegmentMode = singleSegmentMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The overlay consumes every touch, so showing it blocks input to the controls beneath.
        disabledLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("SwitchIntDef")
    public void setPlayState(int state) {
        // Only states 1 and 8 enable the panel; any other value disables it.
        switch (state) {
            case 1:
            case 8:
                setEnabled(true);
                break;
            default:
                setEnabled(false);
                break;
        }
    }

    public void setBusy(boolean isBuffering) {
        busyView.setVisibility(isBuffering ? VISIBLE : GONE);
    }

    public void updateProgress(PlayableSegment segment) {
        // A missing segment, or a position of zero or less, resets and disables the bar and hides
        // the time labels.
        if (segment == null || segment.getPositionMs() <= 0) {
            seekBar.setProgress(0);
            seekBar.setEnabled(false);
            playbackTimeView.setVisibility(View.INVISIBLE);
        } else {
            // touchLocked is set whenever the playable is on air, and the touch listener then
            // swallows every seek bar touch.
            touchLocked = segment.getPlayable().isOnAir();
            seekBar.setEnabled(true);
            // The milliseconds are cast to int, so the bar's range and progress are both in
            // milliseconds.
            seekBar.setMax((int)segment.getDurationMs());
            // Skipped mid-drag so the thumb stays under the finger.
            if (!seeking) {
                seekBar.setProgress((int) segment.getPositionMs());
            }
            playbackTimeView.setVisibility(View.VISIBLE);
            durationView.setText(DateUtils.formatTime(segment.getDurationMs()));
            positionView.setText(DateUtils.formatTime(segment.getPositionMs()));
        }
    }

    public void setupPlaybackBarSegments(Playable playable) { }

    public void setJumpAlwaysActive(boolean active) {
        jumpAlwaysActive = active;
    }

    public void updateState(QueueItem queueItem) {
        boolean nextEnabled;
        if (queueItem != null) {
            PlayerState playerState = queueItem.getPlayerState();

            setPlayButtonState(queueItem.isPlaying());
            setBusy(queueItem.isBuffering());

            setSkipButtonsShown(false);

            // Example: with jumpAlwaysActive true and an on-air item whose state disables both,
            // previous is enabled but next is disabled.
            setPreviousShowEnabled(jumpAlwaysActive || playerState.isPreviousEnabled());
            nextEnabled = playerState.isNextEnabled() || (!queueItem.isOnAir() && jumpAlwaysActive);
            setNextShowEnabled(nextEnabled);
            setJumpBackEnabled(playerState.isJumpBackEnabled());
            setJumpForwardEnabled(playerState.isJumpForwardEnabled());
        } else {
            setPlayButtonState(false);
            setBusy(false);
            setPreviousShowEnabled(jumpAlwaysActive);
            setNextShowEnabled(jumpAlwaysActive);
            setJumpBackEnabled(false);
            setJumpForwardEnabled(false);
        }
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.view_large_player, this);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        // These fields have no initializers, so they keep these values after the base constructor
        // returns.
        busyView = findViewById(R.id.busy);
        disabledLayer = findViewById(R.id.disabledLayer);
        playbackTimeView = findViewById(R.id.playbackTime);
        positionView = (TextView) findViewById(R.id.position);
        durationView = (TextView) findViewById(R.id.duration);
        seekBar = (SeekBar) findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the label here; programmatic progress comes with its
                    // own label update in updateProgress.
                    positionView.setText(DateUtils.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                // Progress is in milliseconds, matching the max set in updateProgress.
                PlaybackController.getInstance().seekToPosition(seekBar.getProgress());
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the seek bar never sees it.
                if (touchLocked) {
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down is rewritten as a move and sent back through the seek bar. This
                        // listener then sees a move and returns false, which lets the seek bar
                        // handle it. The original down is consumed.
                        event.setAction(MotionEvent.ACTION_MOVE);
                        v.dispatchTouchEvent(event);

                        // Scales the bar to five times its height while it is pressed.
                        v.animate().scaleY(5).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                        // Lift the playback time above the enlarged bar
                        playbackTimeView.animate().translationY(-50).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

                        return true;
                    case MotionEvent.ACTION_UP:
                        // After restoring, returning false lets the seek bar process the release
                        // itself.
                        v.animate().scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                        playbackTimeView.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                        break;
                }
                return false;
            }
        });

        disabledLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected int getDefaultPauseResId() {
        return R.drawable.pause_medium;
    }

    @Override
    protected int getDefaultPlayResId() {
        return R.drawable.play_medium;
    }

}
