/*
 * Shows fifteen consecutive days in DatePickerDateView cells that share one click listener, with
 * today at position 7.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.view.DatePickerDateView;

import java.util.Calendar;

/**
 * One cell per day, the week before today, today at position 7 and the week after.
 */
public class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.DayHolder> {

    private static final int TODAY = 7;

    private final View.OnClickListener clickListener;

    public DatePickerAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The position of the day of the given time, or -1 when that day has no cell.
     */
    public int findPositionForTime(long millis) {
        // Shifts the today index by DateUtils.dayDifference and rejects anything outside 0 to 14.
        // A difference of 3 gives 10, while a difference of 8 gives 15 and so returns -1.
        int position = TODAY + DateUtils.dayDifference(millis);
        return position >= 0 && position < getItemCount() ? position : -1;
    }

    @Override
    public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DatePickerDateView view = new DatePickerDateView(parent.getContext());
        view.setOnClickListener(clickListener);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(DayHolder holder, int position) {
        // The day is worked out from the current time at each bind, so cells bound after midnight
        // show the new range. Position 0 is seven days before today, and Calendar.add carries
        // across month ends.
        Calendar day = DateUtils.toCalendar(DateUtils.startOfDay(System.currentTimeMillis()));
        day.add(Calendar.DAY_OF_MONTH, position - TODAY);
        ((DatePickerDateView) holder.itemView).setDate(day.getTimeInMillis());
    }

    @Override
    public int getItemCount() {
        return 2 * TODAY + 1;
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        DayHolder(View itemView) {
            super(itemView);
        }
    }
}
