package com.bratetix.player.common;

import android.content.DialogInterface;

import com.bratetix.player.activity.BasePlayerActivity;

/**
 * A dialog made now and shown later by whichever screen is in front.
 */
public abstract class BaseDialog {

    protected abstract void display(BasePlayerActivity activity, DialogInterface.OnClickListener listener);

    /**
     * Shows the dialog only on a screen in the foreground.
     */
    public void show(BasePlayerActivity activity, DialogInterface.OnClickListener listener) {
        // On a background or finishing screen the dialog is dropped, not kept for later.
        if (activity.isInForeground() && !activity.isFinishing()) {
            display(activity, listener);
        }
    }

    /**
     * Shows the dialog whatever the state of the screen, for example while it is being created.
     */
    protected void forceShow(BasePlayerActivity activity, DialogInterface.OnClickListener listener) {
        // Skips the foreground and finishing checks of show.
        display(activity, listener);
    }
}
