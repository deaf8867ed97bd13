package com.bratetix.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.wbez.app.R;

/**
 * A horizontal {@link SnapRecyclerView} of show cards. Neighbouring cards overlap
 * by the card offset, and the first and last cards get extra space at the outer edge.
 */
public class ShowPickerListView extends SnapRecyclerView {
    public ShowPickerListView(Context context) {
        super(context);
        initLayout();
    }

    public ShowPickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShowPickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @Override
    public int getScrollOffset(int position) {
        // half of the width left beside one card, widened by the overlap on both sides
        final int visibleWidth = getWidth()
            - getResources().getDimensionPixelSize(R.dimen.show_card_width)
            + getResources().getDimensionPixelSize(R.dimen.show_card_offset) * 2;
        // Example: width 1080, card 600, offset 40 gives (1080 - 600 + 80) / 2 = 280.
        return (int)(visibleWidth / 2.0);
    }

    @SuppressWarnings("ConstantConditions")
    public void initLayout() {
        // The scaling manager shrinks cards by their distance from the center.
        final LinearLayoutManager layoutManager = new ScalingLinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // Fixed size lets adapter changes skip remeasuring the list itself.
        setHasFixedSize(true);
        final int cardOffset = getResources().getDimensionPixelSize(R.dimen.show_card_offset);
        final int cardWidth = getResources().getDimensionPixelSize(R.dimen.show_card_width);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A view no longer in the adapter yields NO_POSITION (-1) and falls to the middle
                // case.
                final int pos = parent.getChildAdapterPosition(view);
                // The negative offsets pull neighbours together, so each adjacent pair overlaps by
                // twice cardOffset. Only the outer edges get a quarter card width of space.
                if (pos == 0) {
                    // left offset
                    outRect.set(cardWidth / 4, 0, -cardOffset, 0);
                } else if (pos == layoutManager.getItemCount() - 1) {
                    // last item (right offset)
                    outRect.set(-cardOffset, 0, cardWidth / 4, 0);
                } else {
                    outRect.set(-cardOffset, 0, -cardOffset, 0);
                }
            }
        });
    }
}
