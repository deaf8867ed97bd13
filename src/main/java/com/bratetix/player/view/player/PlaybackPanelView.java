/*
 * Three private helpers set visibility, enabled state and click listeners, and the public setters
 * call them with the previous-show, next-show, jump-back and jump-forward ids. No button is
 * cached, so each call acts on whatever views are present at that moment.
 */
package com.bratetix.player.view.player;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;

import com.wbez.app.R;

/**
 * Player with previous/next show and 15 s back/forward buttons, looked up by id on each call;
 * layouts may leave any of them out.
 */
public abstract class PlaybackPanelView extends BasePlayerView {

    public PlaybackPanelView(Context context) {
        super(context);
    }

    public PlaybackPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Another name for the base class's isPlayerVisible.
     */
    public boolean isBarVisible() {
        return isPlayerVisible();
    }

    /**
     * Shows or hides the previous and next show buttons together, leaving the jump buttons alone.
     */
    public void setSkipButtonsShown(boolean shown) {
        setButtonVisibility(R.id.previousShowButton, shown);
        setButtonVisibility(R.id.nextShowButton, shown);
    }

    public void setPreviousShowEnabled(boolean enabled) {
        setButtonEnabled(R.id.previousShowButton, enabled);
    }

    public void setNextShowEnabled(boolean enabled) {
        setButtonEnabled(R.id.nextShowButton, enabled);
    }

    public void setJumpBackEnabled(boolean enabled) {
        setButtonEnabled(R.id.jumpBackButton, enabled);
    }

    public void setJumpForwardEnabled(boolean enabled) {
        setButtonEnabled(R.id.jumpForwardButton, enabled);
    }

    public void setPreviousShowListener(View.OnClickListener listener) {
        setButtonListener(R.id.previousShowButton, listener);
    }

    public void setNextShowListener(View.OnClickListener listener) {
        setButtonListener(R.id.nextShowButton, listener);
    }

    public void setJumpBackListener(View.OnClickListener listener) {
        setButtonListener(R.id.jumpBackButton, listener);
    }

    public void setJumpForwardListener(View.OnClickListener listener) {
        setButtonListener(R.id.jumpForwardButton, listener);
    }

    /**
     * findViewById returns null for an id the layout lacks, and each helper then does nothing.
     */
    private void setButtonVisibility(@IdRes int id, boolean visible) {
        View button = findViewById(id);
        if (button != null) {
            // Hidden buttons use GONE, so they take no room in the layout.
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setButtonEnabled(@IdRes int id, boolean enabled) {
        View button = findViewById(id);
        if (button != null) {
            // A disabled button receives no clicks, but its listener stays attached.
            button.setEnabled(enabled);
        }
    }

    private void setButtonListener(@IdRes int id, View.OnClickListener listener) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }
}
