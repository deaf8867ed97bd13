/*
 * Lists broadcasts as expandable schedule cards and, on construction, preselects the broadcast
 * that is currently on air. Each card shows the title, live state and show image, and prints its
 * date only where the day changes from the row before. findLivePosition and findPositionAtTime
 * scan the items in order to turn the on-air state or a time into a row position. The parent guid
 * and type hooks tie every broadcast to its show.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.media.PlayButtonController;
import app.model.Playable;
import app.model.Queue;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.view.ScheduleCardView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BroadcastListAdapter extends ExpandableListAdapter<CpmBroadcast, BroadcastListAdapter.BroadcastItemViewHolder> {

    private ItemClickListener<CpmBroadcast> clickListener;

    public BroadcastListAdapter(List<CpmBroadcast> items, PlayButtonController playButtonController, @NonNull ItemClickListener<CpmBroadcast> clickListener, @NonNull Queue queue) {
        super(items, null, playButtonController, queue);
        this.clickListener = clickListener;
        // findLivePosition gives -1 when nothing is on air; if getItemAt yields null for the
        // position, no row is preselected.
        CpmBroadcast broadcast = getItemAt(findLivePosition());
        if (broadcast != null) {
            setSelectedId(broadcast.getId());
        }
    }

    public String parentGuidOf(CpmBroadcast item) {
        // The parent guid is the show's guid; item.show must be non-null here.
        return item.show.getGuid();
    }

    public String parentTypeOf(CpmBroadcast item) {
        // Every broadcast is parented to a show here, so the type is a constant.
        return "SHOW";
    }

    @Override
    public String getParentGuid(Playable item) {
        // The cast requires every Playable passed in to be a CpmBroadcast.
        return parentGuidOf((CpmBroadcast) item);
    }

    @Override
    public String getParentType(Playable item) {
        return parentTypeOf((CpmBroadcast) item);
    }

    @Override
    protected BroadcastItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ScheduleCardView rowView = new ScheduleCardView(parent.getContext());
        return new BroadcastItemViewHolder(rowView);
    }

    @Override
    public void bindItem(BroadcastItemViewHolder holder, int position, boolean expanded) {
        // For position 0 the previous item is looked up at -1, and bind prints the date whenever
        // that lookup gives null.
        holder.bind(getItemAt(position), getItemAt(position - 1), expanded, clickListener);
    }

    public int findLivePosition() {
        int itemCount = getItemCount();
        // Returns the index of the first broadcast whose isOnAir is true, scanning from the top,
        // or -1.
        for (int i = 0; i < itemCount; i++) {
            CpmBroadcast broadcast = getItemAt(i);
            if (broadcast.isOnAir()) {
                return i;
            }
        }
        return -1;
    }

    public int findPositionAtTime(long showDate, long timestamp) {
        // nextDay is showDate plus 24 hours in milliseconds.
        long nextDay = showDate + 86400000;
        int size = getItemCount();
        int firstOfDay = -1;
        for (int i = 0; i < size; i++) {
            CpmBroadcast broadcast = getItemAt(i);
            // Broadcasts without a show are skipped entirely, so they can be neither returned nor
            // recorded.
            if (broadcast.show != null) {
                long startTime = broadcast.startTime;
                long endTime = broadcast.getEndTime();
                // Within the requested day: the first broadcast after the time wins
                if (showDate <= startTime && startTime < nextDay) {
                    if (timestamp < startTime) {
                        return i;
                    } else {
                        // Already started by timestamp, so it is remembered as the day's fallback.
                        firstOfDay = i;
                    }
                }
                // Example: day D with a one-hour broadcast at D+1h and another at D+3h, timestamp
                // D+2h. The first is recorded and is not running, since it ends exactly at D+2h;
                // the second starts later, so position 1 is returned.
                if (startTime <= timestamp && endTime > timestamp) {
                    return i;
                }
                // Past the requested day: returns the last broadcast of that day that had already
                // started, or -1.
                if (startTime > nextDay) {
                    return firstOfDay;
                }
            }
        }
        // Nothing matched, so the last row is returned.
        return size - 1;
    }

    public static class BroadcastItemViewHolder extends ItemHolder<CpmBroadcast> {

        private ScheduleCardView itemView;

        public BroadcastItemViewHolder(ScheduleCardView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(CpmBroadcast item, CpmBroadcast prevItem, boolean expanded, ItemClickListener<CpmBroadcast> clickListener) {
            super.setItem(item);
            GregorianCalendar calendar = DateUtils.toCalendar(item.startTime);
            itemView.setTitleText(item.title);
            itemView.setIsLive(item.isOnAir());
            itemView.setUpDownVisible(true);
            itemView.applyPlayerVisible(expanded, false);
            itemView.scheduleHidePlayButton(item.getAvailabilityState(), item.getEndTime());
            itemView.setMoreButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button hands the bound broadcast to the adapter's click listener.
                    clickListener.onItemClick(item);
                }
            });
            // Rows without a show or a show image get a null image id, so a recycled card does not
            // keep the previous image.
            if (item.show != null && item.show.imageId != null) {
                itemView.setImageId(item.show.imageId);
            } else {
                itemView.setImageId(null);
            }
            // The date is shown only when it differs from the previous item's date
            if (prevItem != null) {
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                GregorianCalendar prevCalendar = DateUtils.toCalendar(prevItem.startTime);
                int prevDayOfMonth = prevCalendar.get(Calendar.DAY_OF_MONTH);
                int prevMonth = prevCalendar.get(Calendar.MONTH);
                int prevYear = prevCalendar.get(Calendar.YEAR);
                itemView.setDisplayTime(calendar, dayOfMonth != prevDayOfMonth || month != prevMonth || year != prevYear);
            } else {
                itemView.setDisplayTime(calendar, true);
            }
        }
    }
}
