package com.bratetix.player.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Smooth scroller that covers a fixed distance, item width times item count, in a set time:
 * linearly at first, then decelerating for the rest.
 */
public abstract class SeekSmoothScroller extends RecyclerView.SmoothScroller {

    protected final LinearInterpolator linearInterpolator;
    protected final DecelerateInterpolator decelerateInterpolator;
    private final LinearLayoutManager layoutManager;
    private int duration = 500;
    private int totalDistance = 0;
    private int consumed = 0;
    private boolean decelerating = false;

    public SeekSmoothScroller(LinearLayoutManager layoutManager) {
        super();
        linearInterpolator = new LinearInterpolator();
        decelerateInterpolator = new DecelerateInterpolator();
        this.layoutManager = layoutManager;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPositions(int current, int target) {
        super.setTargetPosition(target);
        View view = layoutManager.findViewByPosition(
                layoutManager.findFirstVisibleItemPosition());
        // Assumes every item is as wide as the first visible one; for example 200 px items from 2
        // to 5 give 600 px.
        totalDistance = layoutManager.getDecoratedMeasuredWidth(view) * (target - current);
    }

    @Deprecated
    @Override
    public void setTargetPosition(int targetPosition) {
        // A target set this way would leave totalDistance unset.
        throw new IllegalStateException("Don't call setPostion(int position), call " +
                "setPostion(int current, int target)");
    }

    /**
     * Determine how much of the total distance has been traveled as a ratio and this determines
     * the fraction point for the duration. Past the slowdown point the remaining distance is
     * scrolled with a decelerating interpolator.
     */
    @Override
    protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
        if (getChildCount() == 0 || totalDistance == 0) {
            stop();
        } else {
            consumed += dx;
            // Converts the distance scrolled into elapsed time; for example 300 of 600 px with a
            // 500 ms duration gives 250.
            int elapsed = (duration * consumed) / totalDistance;   // total elapsed

            int slowdownStart = getSlowdownStart();
            if (elapsed >= duration) {
                // we're done; don't call update any more
                return;
            } else if (!decelerating && elapsed > slowdownStart) {
                // time to decelerate for the rest of the distance
                decelerating = true;
                int distance = totalDistance - consumed;
                int remaining = duration - elapsed;
                action.update(distance, 0, remaining, decelerateInterpolator);
            } else if (consumed == 0) {
                // initial update matters too
                action.update(totalDistance, 0, duration, linearInterpolator);
            }
        }
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
        // Clears the progress so the same instance can be started again.
        consumed = 0;
        decelerating = false;
    }

    protected int getSlowdownStart() {
        // Deceleration starts after about two thirds of the duration; for example 500 ms gives
        // 333.
        return (int)Math.ceil(duration * .6644);
    }

}
