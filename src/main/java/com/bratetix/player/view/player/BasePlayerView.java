/*
 * Abstract player view that each subclass fills with its own layout, then wires up a shared play
 * button found by R.id.playButton. Every constructor inflates first and then calls initViews, so
 * the id lookups in initViews find the inflated children. Layout attributes may set compact mode
 * and the play and pause drawables, and each subclass supplies fallback drawables. The public
 * setters forward to the play button and do nothing when the layout has none.
 */
package com.bratetix.player.view.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratetix.player.resources.StyleableAttributes;
import com.bratetix.player.view.PlayButton;
import com.wbez.app.R;

public abstract class BasePlayerView extends RelativeLayout {

    protected boolean compact;

    protected PlayButton playButton;

    /**
     * No attributes reach initViews here, so compact stays false and no drawable ids are set on
     * the button.
     */
    public BasePlayerView(Context context) {
        super(context);

        inflateLayout(context);

        initViews(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateLayout(context);

        initViews(context, attrs);
    }

    public boolean isPlayerVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setPlayButtonState(boolean playing) {
        if (playButton != null) {
            playButton.updateImage(playing);
        }
    }

    public void setPlayListener(View.OnClickListener onClickListener) {
        if (playButton != null) {
            playButton.setOnClickListener(onClickListener);
        }
    }

    public void setButtonsDisabled(boolean disabled){
        if (playButton != null) {
            playButton.setTempDisabled(disabled);
        }
    }

    protected abstract void inflateLayout(Context context);

    /**
     * Runs inside the base constructor, before subclass field initializers, so overrides must call
     * super first to get playButton. They should store their lookups in fields that have no
     * initializer.
     */
    protected void initViews(Context context, AttributeSet attrs) {
        playButton = (PlayButton) findViewById(R.id.playButton);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.PlayerView, 0, 0);
            try {
                compact = a.getBoolean(R.styleable.PlayerView_playerCompact, false);
                if (playButton != null) {
                    playButton.setPlayResourceId(a.getResourceId(R.styleable.PlayerView_playImage, getDefaultPlayResId()));
                    playButton.setPauseResourceId(a.getResourceId(R.styleable.PlayerView_pauseImage, getDefaultPauseResId()));
                }
            } finally {
                a.recycle();
            }
        }
    }

    @DrawableRes
    protected abstract int getDefaultPauseResId();

    @DrawableRes
    protected abstract int getDefaultPlayResId();
}
