package com.bratetix.player.view;

import android.view.View;

/**
 * Playing, buffering and idle states of a play-all control, plus a click listener.
 */
public interface CardActions {

    void showPlaying();
    void showBuffering();
    void reset();

    void setOnClickListener(View.OnClickListener onClickListener);
}
