/*
 * Base layout that pops a round button up at the spot where the user last tapped. The constructor
 * inflates the subclass layout and then adds the button on top. onTouchEvent records where each
 * touch ends, and performClick places the button there.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.wbez.app.R;

public abstract class TouchButtonLayout extends ViewGroup {

    private RoundButton touchButton;
    private int lastTouchX;
    private int lastTouchY;

    public TouchButtonLayout(Context context) {
        super(context);
        // Both calls can be overridden and run during construction, so subclass field initialisers
        // have not run yet when they execute.
        inflateLayout(context);
        initButton(context, null);
    }

    protected void initButton(Context context, AttributeSet attrs) {
        touchButton = new RoundButton(context);
        addView(touchButton);
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.roundButtonSize);
        int spec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
        // Measured once here at exactly roundButtonSize in both directions; this class never
        // measures it again.
        touchButton.measure(spec, spec);
    }

    /**
     * Show the button centered at the given position
     * @param x x position
     * @param y y position
     */
    public void showAt(final int x, final int y) {
        touchButton.bringToFront();
        touchButton.centerAt(x, y);
    }

    /**
     * Override performClick() to show the button at the last touch position.
     */
    @Override
    public boolean performClick() {
        // The button moves only when a click listener handled the click.
        if (super.performClick()) {
            showAt(lastTouchX, lastTouchY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The coordinates are relative to this view and truncated to whole pixels.
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    protected abstract void inflateLayout(Context context);

    @Override
    protected abstract void onLayout(boolean changed, int l, int t, int r, int b);
}
