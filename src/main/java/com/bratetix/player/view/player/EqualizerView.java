/*
 * Draws a row of equally weighted bars that jump to random heights while animating and settle to a
 * minimum height when stopped. Attributes set the bar count, colour and margin factor, and
 * initBars then adds one child per bar. While the view is attached, a Timer posts this Runnable to
 * the UI thread every 200 ms, and run() reads the animating flag on each tick, so startAnimating
 * and stopAnimating only flip that flag. Each tick starts a 200 ms ValueAnimator per bar that
 * rewrites the bar's layout height frame by frame.
 */
package com.bratetix.player.view.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class EqualizerView extends LinearLayout implements Runnable {

    private boolean animating;
    private boolean barsCollapsed;

    private float barWidthFactor = 0.1f;
    private int minBarHeight;
    private int barCount = 4;
    private int barColor = Color.BLACK;
    /**
     * Fractions of the view height, one per bar, refilled with values in [0, 1) on each animating
     * tick.
     */
    private float[] barHeights;

    private Random random = new Random();
    private Timer timer;

    public EqualizerView(Context context) {
        super(context);
        initBars();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.EqualizerView, 0, 0);
        try {
            readAttributes(a);
        } finally {
            a.recycle();
        }
        initBars();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttributes.EqualizerView, 0, 0);
        try {
            readAttributes(a);
        } finally {
            a.recycle();
        }
        initBars();
    }

    private void readAttributes(TypedArray a) {
        barCount = a.getInteger(R.styleable.EqualizerView_barCount, 4);
        barColor = a.getColor(R.styleable.EqualizerView_barColor, Color.BLACK);
        barWidthFactor = a.getFloat(R.styleable.EqualizerView_barWidthFactor, 0.1f);
    }

    private void initBars() {
        // Sized from barCount after the attributes are read, so the array length and the child
        // count match.
        barHeights = new float[barCount];
        for (int i = 0; i < barCount; i++) {
            this.addView(createBar());
        }
        minBarHeight = getResources().getDimensionPixelSize(R.dimen.equalizerBarHeight);

        // Only clears the animating flag; ticks begin when the view is attached.
        stopAnimating();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A fresh Timer is made on each attach and detach cancels it, so ticks run only while the
        // view is in a window. Posting hands run() to the UI thread, because the timer thread must
        // not touch views.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                EqualizerView.this.post(EqualizerView.this);
            }
        }, 0, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startAnimating() {
        animating = true;
    }

    public void stopAnimating() {
        animating = false;
    }

    private View createBar() {
        final View bar = new View(getContext());
        bar.setBackgroundColor(barColor);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.gravity = Gravity.BOTTOM;
        bar.setLayoutParams(lp);
        return bar;
    }

    private void animateBars(boolean collapse) {
        int width = getWidth();
        int height = getHeight();
        // Gap on each side of a bar: width 100 and 4 bars give 100 / 4 = 25 by integer division,
        // times 0.1 is 2.5, which rounds to 3. The floor is 1 pixel.
        int margin = Math.max(Math.round(width / barCount * barWidthFactor), 1);

        for (int i = 0; i < getChildCount(); i++) {
            // Collapsing uses the fixed minimum height; otherwise a view height of 80 and a
            // fraction of 0.5 give 40 pixels.
            int barHeight = collapse ? minBarHeight : Math.round(height * barHeights[i]);
            final View v = getChildAt(i);
            animateBarHeight(v, barHeight, margin);
        }
    }

    private float randomBetween(float min, float max) {
        return random.nextFloat() * (max - min) + min;
    }

    private void animateBarHeight(final View v, final int newHeight, final int margin) {
        // Starts from the measured height, so each animation continues from where the bar is drawn
        // now.
        ValueAnimator va = ValueAnimator.ofInt(v.getMeasuredHeight(), newHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.height = value;
                v.setLayoutParams(lp);
            }
        });
        va.setDuration(200L);
        va.start();

        // Margins are applied at once and are not animated.
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        v.setLayoutParams(lp);
    }

    @Override
    public void run() {
        // run() follows the flag as it stands.
        if (!animating) {
            // Collapses only once after stopping; later idle ticks do nothing until animating
            // resumes.
            if (!barsCollapsed) {
                animateBars(true);
                barsCollapsed = true;
            }
        } else {
            for (int i = 0; i < barCount; i++) {
                barHeights[i] = randomBetween(0, 1);
            }
            animateBars(false);
            barsCollapsed = false;
        }
    }
}
