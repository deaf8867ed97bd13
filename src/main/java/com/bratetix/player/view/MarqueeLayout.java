package com.bratetix.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that keeps scrolling its only child back and forth
 * while the child is wider than this layout. Touch events are ignored.
 */
public class MarqueeLayout extends HorizontalScrollView implements Animation.AnimationListener {

    /**
     * Null until startMarquee finds the child wider than this layout; it holds a negative distance
     * in pixels, and stopMarquee clears it.
     */
    private Float scrollOffset;

    private Animation forwardAnimation;

    private Animation backAnimation;

    private View contentView;

    public MarqueeLayout(Context context) {
        super(context);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Get the subview (only one allowed)
        if (contentView == null && getChildCount() > 0) {

            // Get the view
            contentView = getChildAt(0);
        }

        // Start the scroll animation
        if (forwardAnimation == null && contentView != null) {
            startMarquee();
        }
    }

    /**
     * Starts the repeating scroll animation
     */
    public synchronized void startMarquee() {

        if (contentView == null) {
            return;
        }

        // Get the view width
        contentView.measure(0, 0); // Calc better measurements

        int parentWidth = getMeasuredWidth();

        // If the parent view is smaller than the child view, it need the marquee
        if (parentWidth < contentView.getMeasuredWidth()) {

            // Always negative here, because the child is wider. Example: a 300px layout with a
            // 500px child gives -200.
            float difference = parentWidth - contentView.getMeasuredWidth();

            // Take the new distance as the scroll offset
            if (difference != 0 || difference > scrollOffset) {
                // Because difference is never zero at this point, the first test always passes and
                // the offset is set again on every call.
                scrollOffset = difference;
            }

            // Check if the offset was defined
            if (scrollOffset != null) {

                // Move back animation
                backAnimation = new TranslateAnimation(scrollOffset.floatValue(), scrollOffset.floatValue() * -1, 0, 0);
                backAnimation.setDuration(10L);
                backAnimation.setAnimationListener(this);
                backAnimation.setStartOffset(1000L);
                backAnimation.setFillBefore(true);

                // Move forward animation
                forwardAnimation = new TranslateAnimation(0,
                        scrollOffset.floatValue(),
                        0,
                        0);
                // The duration is 25ms for each pixel of travel. Example: an offset of -200 gives
                // 5000ms.
                forwardAnimation.setDuration(Math.round(scrollOffset.floatValue() * -25));
                forwardAnimation.setInterpolator(new LinearInterpolator());
                forwardAnimation.setStartOffset(1000L);
                // The animation has to be attached to the child before it starts, so that
                // onAnimationEnd can switch between the two animations on the same view.
                contentView.setAnimation(forwardAnimation);
                forwardAnimation.setAnimationListener(this);
                forwardAnimation.setFillBefore(true);
                forwardAnimation.start();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The forward and back animations hand off to each other here, which keeps the marquee
        // looping until stopMarquee removes the listeners.
        if (animation == backAnimation && forwardAnimation != null) {
            contentView.setAnimation(forwardAnimation);
            forwardAnimation.start();
        }
        // Move forward animation finished
        else if (animation == forwardAnimation && backAnimation != null) {
            contentView.setAnimation(backAnimation);
            backAnimation.start();
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }


    /**
     * Always returns false, so the marquee cannot be scrolled or tapped by the user.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public void stopMarquee() {
        if (contentView != null) {
            if (forwardAnimation != null) {
                forwardAnimation.setAnimationListener(null);
                forwardAnimation = null;
            }

            if (backAnimation != null) {
                // Played one last time with no delay so the child is moved back to its origin. Its
                // listener is removed so the loop does not start again.
                backAnimation.setStartOffset(0);
                contentView.startAnimation(backAnimation);
                backAnimation.setAnimationListener(null);
                backAnimation = null;
            }
        }
        scrollOffset = null;
        // Clearing the animations lets the next onMeasure call startMarquee again with fresh
        // widths.
        requestLayout();
    }
}
