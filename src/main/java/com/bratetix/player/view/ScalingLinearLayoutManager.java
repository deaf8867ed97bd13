/*
 * The base class moves the children first; the scaling is applied afterwards. onLayoutChildren
 * runs the same pass with a zero scroll, so newly laid-out children are scaled before any
 * scrolling happens. Only each child's scale and pivot change, not its layout position, so the
 * spacing set by the base class stays as it is.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link LinearLayoutManager} subclass that overrides scrollHorizontallyBy
 * to scale each child by its distance from the horizontal center:
 * the center View keeps full size, Views at the edges shrink by up to 10%.
 */
public class ScalingLinearLayoutManager extends LinearLayoutManager {

    public ScalingLinearLayoutManager(Context context) {
        super(context);
    }

    public ScalingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScalingLinearLayoutManager(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // The children are scaled at their post-scroll positions, and the base class's scrolled
        // distance is returned unchanged.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        float midpoint = getWidth() / 2.f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childWidth = getDecoratedRight(child) - getDecoratedLeft(child);
            float childHeight = getDecoratedBottom(child) - getDecoratedTop(child);
            float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
            // ratio is the distance from the center as a fraction of half the width. With width
            // 1000, a child centered at 750 gives 0.5 and scale 0.95, and one centered at 0 gives
            // 0.9. A child centered at -100 gives 1.2 and scale 0.88.
            float ratio = Math.abs(midpoint - childMidpoint) / midpoint;
            float scale = 1 - ratio * 0.1f;
            // The pivot at the child's center makes it shrink in place rather than toward a
            // corner.
            child.setPivotX(childWidth / 2);
            child.setPivotY(childHeight / 2);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        return scrolled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A zero-distance scroll moves nothing and only applies the scaling.
        scrollHorizontallyBy(0, recycler, state);
    }

}
