package com.bratetix.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import app.adapter.DatePickerAdapter;

import com.wbez.app.R;

/**
 * A horizontal {@link SnapRecyclerView} of day cells. The first and last days get space at the
 * outer edge so every day can sit in the middle, under the {@link DualDatePickerDate}, which shows
 * the day now centred.
 */
public class DatePickerListView extends SnapRecyclerView {

    /**
     * Null until setDualDatePicker is called; onScrolled does not update any overlay before then.
     */
    private DualDatePickerDate dualDatePicker;

    public DatePickerListView(Context context) {
        super(context);
        init();
    }

    public DatePickerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DatePickerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        // The first day gets the offset on its left and the last day on its right, so either end
        // can scroll to the middle. A single day gets both.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A view being removed has no adapter position (-1), so it gets no edge space.
                final int pos = parent.getChildAdapterPosition(view);
                final int edge = getScrollOffset(pos);
                outRect.set(pos == 0 ? edge : 0, 0, pos == layoutManager.getItemCount() - 1 ? edge : 0, 0);
            }
        });
    }

    public void setDualDatePicker(DualDatePickerDate dualDatePicker) {
        this.dualDatePicker = dualDatePicker;
    }

    /**
     * Scrolls to the day that holds millis; a time outside the adapter's days is ignored.
     */
    public void setSelectedTime(long millis) {
        smoothScrollToPosition(((DatePickerAdapter) getAdapter()).findPositionForTime(millis));
    }

    /**
     * Example: a 1080 px wide list with 200 px day cells gives (1080 - 200) / 2 = 440 px.
     */
    @Override
    public int getScrollOffset(int position) {
        // the left edge of a day cell in the middle of the list
        return (getWidth() - getResources().getDimensionPixelSize(R.dimen.date_picker_width)) / 2;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Runs on every scroll step, so the overlay follows the list while it moves, not only when
        // it settles.
        View centered = findChildViewUnder(getWidth() / 2, getHeight() / 2);
        // Nothing is set while the centre falls between cells or on a view of another type.
        if (dualDatePicker != null && centered instanceof DatePickerDateView) {
            dualDatePicker.setDate(((DatePickerDateView) centered).getDayTime());
        }
    }
}
