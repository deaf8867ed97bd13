package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Round button that starts a download of the item it is bound to.
 */
public class DownloadButton extends RoundButton {

    /**
     * All behaviour comes from RoundButton; these constructors only pass the arguments through.
     */
    public DownloadButton(Context context) {
        super(context);
    }

    public DownloadButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
