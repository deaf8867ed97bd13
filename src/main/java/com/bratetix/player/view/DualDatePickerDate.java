/*
 * Hosts one DatePickerDateView that is created in code and centred in the frame, and setDate hands
 * the time to it. Every constructor builds the child, so the view works both from code and from
 * layouts.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Fixed overlay at the centre of the date picker showing the weekday and date of the day under
 * it.
 */
public class DualDatePickerDate extends FrameLayout {

    private DatePickerDateView dateView;

    public DualDatePickerDate(Context context) {
        super(context);
        init(context);
    }

    public DualDatePickerDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DualDatePickerDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Wrap-content size with centre gravity keeps the date in the middle however wide the
        // overlay is.
        dateView = new DatePickerDateView(context);
        addView(dateView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setDate(long dateInMillis) {
        dateView.setDate(dateInMillis);
    }
}
