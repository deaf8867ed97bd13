package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal list that settles the item nearest its center into the middle once scrolling stops.
 * Subclasses supply the pixel offset for each position.
 */
public abstract class SnapRecyclerView extends RecyclerView {

    private SnapListener listener;
    private int centerX;
    private int centerY;
    private boolean snapPending;
    /**
     * -1 means there is no pending position.
     */
    private int pendingPosition = -1;
    private int selectedPosition = -1;
    private int smoothScrollDuration = 300;
    private boolean dragging;
    private Runnable pendingScroll = new Runnable() {
        @Override
        public void run() {
            if (pendingPosition >= 0) {
                scrollToPosition(pendingPosition);
                pendingPosition = -1;
            }
            if (listener != null) {
                listener.onScrollSettled(SnapRecyclerView.this);
            }
        }
    };

    public SnapRecyclerView(Context context) {
        super(context);
        // Paging slop needs a longer drag before scrolling starts than the default slop.
        setScrollingTouchSlop(TOUCH_SLOP_PAGING);
    }

    public SnapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScrollingTouchSlop(TOUCH_SLOP_PAGING);
    }

    public SnapRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrollingTouchSlop(TOUCH_SLOP_PAGING);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Uses the view's position within its parent, so centerX and centerY match child
        // coordinates only when the view sits at left 0.
        centerX = (getLeft() + getRight()) / 2;
        centerY = (getTop() + getBottom()) / 2;
        // A scroll requested before there are any children is replayed after layout, on a posted
        // runnable instead of during the layout pass.
        if (pendingPosition >= 0 && ((LinearLayoutManager) getLayoutManager()).getChildCount() > 0) {
            post(pendingScroll);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The first idle state starts a snap. The idle state after the snap scroll finishes
        // records the centered item and clears the flags.
        if (state == SCROLL_STATE_IDLE) {
            if (!snapPending) {
                snapToCenter();
            } else {
                View centerView = findChildViewUnder(centerX, centerY);
                setSelectedPosition(getChildAdapterPosition(centerView));
                // Only drags by the user report a snap, not programmatic scrolls.
                if (listener != null && dragging) {
                    listener.onItemSnapped(SnapRecyclerView.this, centerView);
                }
                snapPending = false;
                dragging = false;
            }
        } else if (state == SCROLL_STATE_DRAGGING) {
            dragging = true;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // reset the position to zero
        setSelectedPosition(0);
        pendingPosition = -1;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        View centered = findChildViewUnder(centerX, centerY);
        int position = getChildAdapterPosition(centered);
        if (position != selectedPosition) {
            // The selection is updated only while dragging and with a listener set.
            if (listener != null && dragging) {
                listener.onItemChanged(this, centered);
                setSelectedPosition(position);
            }
        }
    }

    /**
     * Listeners can be attached to register notifications about snapping events
     * or changes in item selection.
     */
    public void setSnapRecyclerEventListener(SnapListener l) {
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch cancels an unfinished snap, so the next idle state snaps again.
            snapPending = false;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Overridden to reset the dragging state in the event of a stopped scroll.
     */
    @Override
    public void stopScroll() {
        dragging = false;
        super.stopScroll();
    }

    /**
     * Snap the view to center (based on the center of the recycler)
     */
    private void snapToCenter() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        int lastVisible = lm.findLastVisibleItemPosition();
        int firstVisible = lm.findFirstVisibleItemPosition();

        View centerView = findChildViewUnder(centerX, centerY);
        if (centerView == null)
            return; // no child under the center yet
        snapPending = true;
        int position = lm.getPosition(centerView);

        int itemWidth = centerView.getWidth();
        View previousChild = lm.findViewByPosition(position - 1);
        if (previousChild == null) {
            // hack - find first visibleChild
            previousChild = lm.findViewByPosition(firstVisible);
        }
        View nextChild = lm.findViewByPosition(position + 1);
        if (nextChild == null) {
            // hack - find last visible
            nextChild = lm.findViewByPosition(lastVisible);
        }

        // Left edge an item of this width would have if centered; for example a 1080 px view and a
        // 300 px item give 390.
        int centerLeft = (getWidth() - itemWidth) / 2;
        int distanceToNext = nextChild.getLeft() - centerLeft;
        int distanceToPrevious = (centerLeft + itemWidth) - previousChild.getRight();

        int shiftLeft;
        // If the distances to the two neighbours differ by more than half an item, the view
        // scrolls by the smaller one; otherwise the center item's midpoint is moved to centerX.
        if (Math.abs(distanceToNext - distanceToPrevious) > (itemWidth / 2)) {
            if (distanceToNext >= distanceToPrevious) {
                shiftLeft = -distanceToPrevious;
            } else
                shiftLeft = distanceToNext;
        } else {
            shiftLeft = (centerView.getLeft() + centerView.getRight()) / 2 - centerX;
        }

        // Already centered, so the idle handling is run at once to finish the snap.
        if (shiftLeft == 0)
            onScrollStateChanged(SCROLL_STATE_IDLE);
        else
            smoothScrollBy(shiftLeft, 0);

    }

    /**
     * Returns the pixel offset required to scroll an item to the given
     * position.
     */
    public abstract int getScrollOffset(int position);

    @Override
    public void scrollToPosition(final int position) {
        selectedPosition = position;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // centerX stays 0 until the first layout, which is used here as the sign that there is no
        // layout yet.
        if (centerX == 0 || lm.getChildCount() <= 0) {
            // marked as pending until layout complete
            pendingPosition = position;
        }
        else {
            pendingPosition = -1;
            lm.scrollToPositionWithOffset(position, getScrollOffset(position));
        }
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        // Invalid or out-of-range positions are ignored without doing anything.
        if (position == -1 || getAdapter() == null || position >= getAdapter().getItemCount())
            return;
        final LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (centerX == 0 || lm.getChildCount() <= 0) {
            // marked as pending until layout complete
            pendingPosition = position;
        }
        else {
            pendingPosition = -1;
            // With no selection yet, smooth scrolling does nothing.
            if (position == selectedPosition || selectedPosition == -1)
                return;
            SeekSmoothScroller smoothScroller =
                new SeekSmoothScroller(lm) {
                    @Override
                    protected void onTargetFound(View targetView, State state, Action action) {
                        int left = lm.getDecoratedLeft(targetView);
                        int width = lm.getDecoratedMeasuredWidth(targetView);
                        // Add half the width of the item because the target
                        // scroll position should be to center the view
                        // instead of left edge of the view
                        int dx = left - centerX + width / 2;
                        smoothScrollBy(dx, 0);
                        setSelectedPosition(position);
                    }
                };
            // Starts from position 0 when nothing sits under the center.
            int startPosition = getViewPosition();
            if (startPosition == -1)
                startPosition = 0;
            if (startPosition != position) {
                smoothScroller.setDuration(smoothScrollDuration);
                smoothScroller.setPositions(startPosition, position);
                lm.startSmoothScroll(smoothScroller);
            } else
                scrollToPosition(position);
        }
    }

    private void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getViewPosition() {
        // -1 when no child is under the center.
        View v = findChildViewUnder(centerX, centerY);
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        return v == null ? -1 : lm.getPosition(v);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSmoothScrollDuration(int smoothScrollDuration) {
        this.smoothScrollDuration = smoothScrollDuration;
    }

    public boolean isDragging() {
        return dragging;
    }

    public interface SnapListener {
        /**
         * Called when the recycler view has settled on an item after the user
         * dragged it.
         */
        void onItemSnapped(SnapRecyclerView recycler, View view);

        /**
         * Called when the item view currently centered in the recycler changes
         * while the user is dragging.
         */
        void onItemChanged(SnapRecyclerView recycler, View view);

        /**
         * Called after a layout pass has applied any pending scroll position.
         */
        void onScrollSettled(SnapRecyclerView recycler);

    }

}
