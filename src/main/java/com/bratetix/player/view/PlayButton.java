/*
 * Round play/pause image button whose two drawables come from the PlayButton attributes or from
 * the setters; updateImage shows one of them for a given playing flag.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

public class PlayButton extends RoundButton {

    @DrawableRes
    private int playResId;

    @DrawableRes
    private int pauseResId;

    public PlayButton(Context context) {
        super(context);
    }

    public PlayButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayResourceId(@DrawableRes int drawable) {
        playResId = drawable;
        // Shown at once, while a new pause drawable only appears on the next updateImage(true).
        setImageResource(drawable);
    }

    public void setPauseResourceId(@DrawableRes int drawable) {
        pauseResId = drawable;
    }

    public void updateImage(boolean playing) {
        // RoundButton.setImageResource skips an unchanged id, so calling this on every state
        // update reloads nothing. With no attributes and no setter calls both ids are 0 and
        // nothing changes.
        setImageResource(playing ? pauseResId : playResId);
    }

    @Override
    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            // Missing attributes fall back to play_medium and pause_medium.
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttributes.PlayButton, 0, 0);
            try {
                // This runs from the RoundButton constructor, before this class's own fields are
                // initialised.
                playResId = ta.getResourceId(R.styleable.PlayButton_playImage, R.drawable.play_medium);
                pauseResId = ta.getResourceId(R.styleable.PlayButton_pauseImage, R.drawable.pause_medium);
                setImageResource(playResId);
            }
            finally {
                ta.recycle();
            }
        }
    }
}
