package com.bratetix.player.view;

import android.view.View;

/**
 * Expand, collapse and reset controls for a card, plus a click listener.
 */
public interface CardActions {

    void expand();
    void collapse();
    void reset();

    void setOnClickListener(View.OnClickListener onClickListener);
}
