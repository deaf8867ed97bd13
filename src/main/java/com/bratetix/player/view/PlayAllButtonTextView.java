/*
 * Text version of the play-all control. initialize calls reset so every instance starts with the
 * playAll label. Each CardActions method sets a label and, unless the icon is hidden, a left-side
 * drawable.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.wbez.app.R;

/**
 * Play-all text button whose label and icon follow the buffering and playing states.
 */
public class PlayAllButtonTextView extends RoundTextButton implements CardActions {

    private boolean iconHidden;

    public PlayAllButtonTextView(Context context) {
        super(context);
        initialize();
    }

    public PlayAllButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PlayAllButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources resources = getResources();
        int topBottomPadding = resources.getDimensionPixelSize(R.dimen.roundTextTopBottomPadding);
        int leftRightPadding = resources.getDimensionPixelSize(R.dimen.roundTextLeftRightPadding);
        setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        // getDimension already returns pixels, so the size is passed as px to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.roundTextFontSize));
        setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.roundTextDrawablePadding));
    }

    protected void initialize() {
        reset();
    }

    public void setIconHidden(boolean hidden) {
        // Clears the icon whether hidden is true or false; with false the icon only comes back on
        // the next reset, showBuffering or showPlaying call.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        iconHidden = hidden;
    }

    @Override
    public void reset() {
        if(!iconHidden) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_play_arrow, 0, 0, 0);
        }
        setText(R.string.playAll);
    }

    @Override
    public void showBuffering() {
        if(!iconHidden) {
            // Buffering keeps the play arrow; only the label changes, to playBusy.
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_play_arrow, 0, 0, 0);
        }
        setText(R.string.playBusy);
    }

    @Override
    public void showPlaying() {
        if(!iconHidden) {
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.button_play_pause, 0, 0, 0);
        }
        setText(R.string.pauseAll);
    }
}
