/*
 * Presents a detail pane that slides in over a dimmed background and slides back out before the
 * activity really finishes. Subclasses call slideIn once the layout is set; slideIn also registers
 * this class as a global layout listener that fades the background to 0.6 alpha. finish() works in
 * two steps: the first call starts the exit animations, and the exit animation's end calls
 * finish() again, which then closes the activity.
 */
package com.bratetix.player.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.wbez.app.R;

/**
 * Animates for show detail
 */
public abstract class SlideInActivity extends BasePlayerActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private ViewGroup detailFrame;
    private View background;
    /**
     * Set by the first finish() call; makes the second call go through to super.finish().
     */
    private boolean exiting;
    private TranslateAnimation exitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void slideIn() {
        if (!isFinishing()) {
            // Requires a layout with showDetailFrame and background; tapping the background closes
            // the screen through the animated finish().
            detailFrame = (ViewGroup) findViewById(R.id.showDetailFrame);

            background = findViewById(R.id.background);
            background.setClickable(true);
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            background.getViewTreeObserver().addOnGlobalLayoutListener(this);

            // The frame is measured and laid out by hand at the right edge so it has real bounds
            // before the animation starts: with a background 1200 px wide and a width of 400 px it
            // spans 800 to 1200.
            final int width = getResources().getDimensionPixelSize(R.dimen.slideInFragmentWidth),
                    parentWidth = background.getWidth(),
                    parentHeight = background.getHeight();
            detailFrame.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.EXACTLY));
            detailFrame.layout(parentWidth - width, 0, parentWidth, parentHeight);


            // Slide in
            TranslateAnimation translateAnimation;

            // Tablets slide the pane in from the right by its own width; phones slide it up from
            // below by the full display height.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                translateAnimation = new TranslateAnimation(width, 0, 0, 0);
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                translateAnimation = new TranslateAnimation(0, 0, height, 0);
            }

            translateAnimation.setDuration(400);
            detailFrame.startAnimation(translateAnimation);
        }
    }

    /**
     * Fires on each layout pass of the background until the first fade ends and removes the
     * listener.
     */
    @Override
    public void onGlobalLayout() {
        // fade in
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(background, "alpha", 0f, 0.6f);
        backgroundAnimator.setDuration(400);
        backgroundAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                background.getViewTreeObserver().removeOnGlobalLayoutListener(SlideInActivity.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        backgroundAnimator.start();
    }

    @Override
    public void finish() {
        if (exiting) {
            super.finish();
        } else {
            exiting = true;
            slideOut();
        }
    }

    private void slideOut() {
        // Only one exit animation runs: a repeat call after one has started does nothing.
        if (exitAnimation == null || !exitAnimation.hasStarted()) {
            // Slide out
            if (getResources().getBoolean(R.bool.is_tablet)) {
                // Exit mirrors entry: tablets slide right by the frame width, phones slide down by
                // the display height.
                int frameWidth = detailFrame.getWidth();
                exitAnimation = new TranslateAnimation(0, frameWidth, 0, 0);
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                exitAnimation = new TranslateAnimation(0, 0, 0, height);
            }

            exitAnimation.setDuration(400);

            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the frame keeps it from jumping back to its laid-out position when
                    // the animation ends, before the second finish() call closes the activity.
                    detailFrame.setVisibility(View.INVISIBLE);
                    SlideInActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            detailFrame.startAnimation(exitAnimation);

            // fade out
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(background, "alpha", 0.6f, 0f);
            backgroundAnimator.setDuration(400);
            backgroundAnimator.start();
        }
    }
}
