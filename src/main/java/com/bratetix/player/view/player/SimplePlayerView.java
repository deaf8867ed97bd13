/*
 * Minimal player view that inflates a layout with just the shared play button, and uses medium
 * play and pause drawables when attributes give none.
 */
package com.bratetix.player.view.player;

import android.content.Context;
import android.util.AttributeSet;

import com.wbez.app.R;

public class SimplePlayerView extends BasePlayerView {

    public SimplePlayerView(Context context) {
        super(context);
    }

    public SimplePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SimplePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout(Context context) {
        // This layout must hold a view with id playButton for the base setters to have any effect.
        inflate(context, R.layout.view_simple_player, this);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);
    }

    // Implementation

    @Override
    protected int getDefaultPauseResId() {
        return R.drawable.pause_medium;
    }

    @Override
    protected int getDefaultPlayResId() {
        return R.drawable.play_medium;
    }

}
