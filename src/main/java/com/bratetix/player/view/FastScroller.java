/*
 * Keeps a handle and a bubble in step with a RecyclerView in both directions. When the list
 * scrolls, the listener puts the handle at the same fraction of this view's height. When the user
 * drags, onTouchEvent moves the handle, jumps the list to the matching item and fills in the
 * bubble. The handle's selected state marks a drag and mutes the listener. setViewsToUse must run
 * before any touch or scroll arrives.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Side bar with a handle that follows a RecyclerView's scroll position. Dragging the handle
 * scrolls the list and shows a bubble with the section title of the item at the handle, taken from
 * the adapter's {@link SectionTitleProvider}.
 */
public class FastScroller extends LinearLayout {

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // While the handle is dragged it leads and the list follows.
            if (handle.isSelected()) {
                return;
            }
            // The scrollable distance is the content height minus the visible part, so an empty or
            // fully visible list gives 0 and puts the handle at the top.
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            float proportion = range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0f;
            // Example: a range of 2000 px and an offset of 500 give 0.25, so on an 800 px bar the
            // handle's middle goes to 200 px.
            setHandlePosition(getHeight() * proportion);
        }
    };

    public FastScroller(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setViewsToUse(@LayoutRes int layoutId, @IdRes int bubbleId, @IdRes int handleId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        bubble = (TextView) findViewById(bubbleId);
        // The bubble starts hidden and is shown only during a drag.
        bubble.setVisibility(INVISIBLE);
        handle = findViewById(handleId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches in the handle's column start a drag.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                // Selecting the handle changes its drawable state and also silences the scroll
                // listener.
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
            // There is no break above, so the down event falls through and the first touch already
            // moves the handle and the list.
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                scrollListTo(event.getY());
                return true;
            // Ending or cancelling the drag gives control back to the scroll listener.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        // Example: 100 items and a touch at 40% of the height give position 40.
        int position = Math.max(0, Math.min(itemCount - 1, (int) (y / getHeight() * itemCount)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The bubble text changes only when the adapter supplies titles; otherwise it keeps its
        // old text.
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
        }
    }

    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // The handle is centred on y but clamped to the bar: at y 0 its top is at 0, and near the
        // bottom its top stops at the bar height minus the handle height.
        handle.setY(Math.max(0, Math.min(getHeight() - handleHeight, y - handleHeight / 2f)));
        // The bubble's bottom sits at the handle's middle.
        int bubbleHeight = bubble.getHeight();
        bubble.setY(Math.max(0, Math.min(getHeight() - bubbleHeight - handleHeight / 2f, y - bubbleHeight)));
    }

    public interface SectionTitleProvider {
        String getSectionTitle(int position);
    }
}
