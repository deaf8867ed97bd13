/*
 * Builds its spinner in code: an indeterminate ProgressBar centred in the frame, with the
 * smallerMargin dimension as padding above and below.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.wbez.app.R;

/**
 * List footer with a centred spinner, shown while more items load.
 */
public class BusyView extends FrameLayout {

    public BusyView(Context context) {
        super(context);
        // The same margin pads the top and the bottom, with none at the sides.
        int margin = getResources().getDimensionPixelSize(R.dimen.smallerMargin);
        setPadding(0, margin, 0, margin);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
