/*
 * Compact play-all control that inflates a layout holding a spinner and a RoundButton, then
 * answers the CardActions calls by swapping the button's drawable between the play and pause
 * images. showBuffering only posts showBusyTask to the button's message queue. showPlaying and
 * reset both go through resetState, which cancels that task, re-enables the button, may start its
 * dim animation and hides the spinner. If either of them arrives within three seconds of
 * showBuffering, the spinner never appears.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

public class PlayAllButtonIconView extends RelativeLayout implements CardActions {

    private ProgressBar busyIndicator;
    private RoundButton playPauseButton;

    @DrawableRes
    private int playResId;

    @DrawableRes
    private int pauseResId;

    /**
     * Runs 3 seconds after showBuffering. It shows the spinner and enables the button again;
     * showPlaying or reset cancels it if they are called first.
     */
    private Runnable showBusyTask = new Runnable() {
        @Override
        public void run() {
            setBusyVisible(true);
            playPauseButton.setEnabled(true);
        }
    };

    public PlayAllButtonIconView(Context context) {
        // The defaults are set before initViews so the constructor without attributes still has
        // both drawables.
        super(context);
        playResId = R.drawable.play_small_no_border;
        pauseResId = R.drawable.pause_small_no_border;
        initViews(null);
    }

    public PlayAllButtonIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        playResId = R.drawable.play_small_no_border;
        pauseResId = R.drawable.pause_small_no_border;
        initViews(attrs);
    }

    public PlayAllButtonIconView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        playResId = R.drawable.play_small_no_border;
        pauseResId = R.drawable.pause_small_no_border;
        initViews(attrs);
    }

    private void initViews(@Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttributes.PlayPause);
            // The bundled small drawables are used when an attribute is missing.
            playResId = ta.getResourceId(R.styleable.PlayPause_playImage, R.drawable.play_small_no_border);
            pauseResId = ta.getResourceId(R.styleable.PlayPause_pauseImage, R.drawable.pause_small_no_border);
            ta.recycle();
        }
        LayoutInflater.from(getContext()).inflate(R.layout.play_all_button, this, true);
        busyIndicator = (ProgressBar) findViewById(R.id.playerBusy);
        playPauseButton = (RoundButton) findViewById(R.id.playPause);

        // Starts on the play image; the gray circle background is set here in every case rather
        // than read from attributes.
        playPauseButton.setImageResource(playResId);
        playPauseButton.setBackgroundResource(R.drawable.gray_circle);
    }

    @Override
    public void showPlaying() {
        resetState();
        playPauseButton.setImageResource(pauseResId);
    }

    @Override
    public void showBuffering() {
        scheduleShowBusy();
    }

    @Override
    public void reset() {
        resetState();
        playPauseButton.setImageResource(playResId);
    }

    private void scheduleShowBusy() {
        // Every call posts another copy of the task; removeCallbacks in resetState drops all
        // pending copies at once.
        playPauseButton.postDelayed(showBusyTask, 3000);
    }

    private boolean isBusyVisible() {
        // The null check covers a layout without the playerBusy view, where findViewById returned
        // null.
        return busyIndicator != null && busyIndicator.getVisibility() == View.VISIBLE;
    }

    private void resetState() {
        playPauseButton.removeCallbacks(showBusyTask);
        playPauseButton.setEnabled(true);
        // Passes false, so the dim runs only if a touch highlight is still drawn and its scale
        // animation has stopped.
        playPauseButton.startDimAnimation(false);
        if(isBusyVisible()) {
            setBusyVisible(false);
        }
    }

    private void setBusyVisible(boolean visible) {
        if(busyIndicator != null) {
            if(visible) {
                busyIndicator.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the spinner's layout space.
                busyIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }
}
