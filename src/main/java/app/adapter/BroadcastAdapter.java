/*
 * Builds a RecyclerView list with a fixed header row, one row per broadcast and a fixed footer
 * row, so an adapter position is the list index plus one. setBroadcasts copies the caller's
 * broadcasts into the adapter's own list and may add separator entries. getItemViewType then picks
 * one of four rows: an empty-state header, a donate card for rows whose guid is null, a
 * show-picker card for other broadcasts, or a closing empty-state footer. Each view holder gets a
 * ReplayerPresenter that hands its subscriptions to this adapter through addSubscription, and
 * clearDisposables releases them all. Play and share taps on a card reach the listeners passed to
 * the constructor.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.media.ReplayerPresenter;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.view.EmptyStateView;
import com.bratetix.player.view.DonateCardView;
import com.bratetix.player.view.ShowPickerCard;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastAdapter.BroadcastViewHolder> implements PresenterContext {

    /**
     * The adapter's own copy, separators included; adapter rows 1..size map to indexes 0..size-1.
     */
    private List<CpmBroadcast> broadcasts;
    private SegmentPlayListener segmentPlayListener;
    private SegmentShareListener segmentShareListener;
    /**
     * Collects every subscription the presenters hand over through addSubscription.
     */
    private CompositeSubscription disposables = new CompositeSubscription();

    public BroadcastAdapter(List<CpmBroadcast> broadcasts, SegmentPlayListener segmentPlayListener, SegmentShareListener segmentShareListener) {
        this.segmentPlayListener = segmentPlayListener;
        this.segmentShareListener = segmentShareListener;
        setBroadcasts(broadcasts);
    }

    /**
     * Rebuilds the internal list in place without notifying observers, so the caller refreshes the
     * view afterwards. The argument is only read, never kept.
     */
    public void setBroadcasts(List<CpmBroadcast> broadcasts) {
        if (this.broadcasts == null) {
            this.broadcasts = new ArrayList<>();
        } else {
            this.broadcasts.clear();
        }
        // An empty broadcast is inserted as a separator after a run of 5:00-8:00 broadcasts
        boolean inMorning = false;
        for (int i = 0; i < broadcasts.size(); i++) {
            CpmBroadcast item = broadcasts.get(i);
            GregorianCalendar date = DateUtils.toCalendar(item.startTime);
            // Minutes since midnight, so the 300-480 range matches 5:00-8:00 in the morning only.
            int minuteOfDay = (date.get(Calendar.HOUR_OF_DAY) * 60) + date.get(Calendar.MINUTE);
            if (minuteOfDay >= 300 && minuteOfDay < 480) {
                inMorning = true;
            } else {
                // The separator goes in front of the first broadcast at or after 8:00 that follows
                // a morning run. Example: starts at 6:30 (390), 7:45 (465) and 9:00 (540) give
                // 6:30, 7:45, separator, 9:00. A broadcast before 5:00 (below 300) neither closes
                // nor starts a run, so the flag carries over it.
                if (inMorning && minuteOfDay >= 480) {
                    this.broadcasts.add(new CpmBroadcast());
                    inMorning = false;
                }
            }
            this.broadcasts.add(item);
        }
    }

    /**
     * CompositeSubscription.clear unsubscribes everything collected so far but, unlike
     * unsubscribe, leaves the bag usable for later addSubscription calls.
     */
    public void clearDisposables() {
        disposables.clear();
    }

    @Override
    public void addSubscription(Subscription subscription) {
        disposables.add(subscription);
    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // View types come from getItemViewType: 0 is the header, 2 the footer, 1 a row whose
        // broadcast has a null guid, 3 any other broadcast.
        switch (viewType) {
            case 1:
                view = new DonateCardView(parent.getContext());
                break;
            case 3:
                view = new ShowPickerCard(parent.getContext(), this);
                break;
            case 0:
                view = new EmptyStateView(parent.getContext(), R.string.theEnd, R.string.theEndText, R.string.exploreText);
                break;
            case 2:
                view = new EmptyStateView(parent.getContext(), R.string.moreSoon, R.string.addShows, R.string.meantime);
                break;
        }
        // Every holder gets its own presenter, even for views that never bind a broadcast.
        return new BroadcastViewHolder(view, new ReplayerPresenter(this));
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        // Only show-picker rows carry per-item data; the other types are never rebound here.
        switch (itemType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                holder.bind(getBroadcast(position), segmentPlayListener, segmentShareListener);
                break;
            case 0:
                break;
        }
    }

    public CpmBroadcast getBroadcast(int adapterPosition) {
        // Position 0 is the leading header row
        if (adapterPosition > 0 && adapterPosition <= broadcasts.size()) {
            return broadcasts.get(adapterPosition - 1);
        } else {
            return null;
        }
    }

    /**
     * Matches on the playable id and returns an adapter position (list index plus 1 for the
     * header row).
     */
    public int findPositionById(String broadcastId) {
        for (int i = 0; i < broadcasts.size(); i++) {
            CpmBroadcast broadcast = broadcasts.get(i);
            // A null broadcastId never matches, because equals on a non-null id returns false for
            // null, so it yields -1.
            if (broadcast != null && broadcast.getPlayableId() != null && broadcast.getPlayableId().equals(broadcastId)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the adapter position of the broadcast running at timestamp. nextDay is showDate plus
     * 24 hours in milliseconds.
     */
    public int findPositionAtTime(long showDate, long timestamp) {
        long nextDay = showDate + 86400000L;
        int firstOfDay = -1;
        int size = broadcasts.size();
        for (int i = 0; i < size; i++) {
            CpmBroadcast broadcast = broadcasts.get(i);
            long startTime = broadcast.startTime;
            long endTime = broadcast.getEndTime();
            // firstOfDay is overwritten by each broadcast starting strictly after showDate and
            // before nextDay, so it holds the latest such index seen before the loop stops.
            if (showDate < startTime && startTime < nextDay) {
                firstOfDay = i;
            }
            // Broadcast running at the given time
            if (startTime <= timestamp && endTime > timestamp) {
                return i + 1;
            }
            // Once a broadcast starts after the next day, the scan stops and falls back to the
            // recorded index as a position, or -1 if none was recorded.
            if (startTime > nextDay) {
                return firstOfDay != -1 ? firstOfDay + 1 : firstOfDay;
            }
        }
        // With no match and no later day, size is the adapter position of the last list entry.
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 2;
        } else {
            // Positions between header and footer are 1..size, so getBroadcast never returns null
            // here.
            CpmBroadcast broadcast = getBroadcast(position);
            return broadcast.guid == null ? 1 : 3;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the header at 0 and the footer at size + 1.
        return broadcasts.size() + 2;
    }

    /**
     * The listeners start out null and are set only by bind, which only show-picker rows get; the
     * click callbacks check for null before forwarding.
     */
    public static class BroadcastViewHolder extends RecyclerView.ViewHolder implements ReplayerPresenter.ReplayerListener {

        private ReplayerPresenter segmentActions;
        private SegmentPlayListener playListener;
        private SegmentShareListener shareListener;

        public BroadcastViewHolder(View itemView, ReplayerPresenter listeners) {
            super(itemView);
            segmentActions = listeners;
        }

        public void bind(CpmBroadcast broadcast, SegmentPlayListener playListener, SegmentShareListener shareListener) {
            this.playListener = playListener;
            this.shareListener = shareListener;
            // The cast holds because bind is only called for view type 3, whose view is a
            // ShowPickerCard.
            segmentActions.bind((ShowPickerCard) itemView, broadcast, this);
        }

        @Override
        public void onMoreClick(ReplayerPresenter presenter, View button) {
            if (playListener != null) {
                // The more button starts playback, forwarding the presenter's broadcast and
                // segment.
                playListener.onPlay(presenter.getBroadcast(), presenter.getSegment());
            }
        }

        @Override
        public void onShareClick(ReplayerPresenter presenter, View button) {
            if (shareListener != null) {
                shareListener.onShare(presenter.getBroadcast(), presenter.getSegment());
            }
        }

    }

    public interface SegmentPlayListener {
        void onPlay(CpmBroadcast broadcast, CpmBroadcastSegment item);
    }

    public interface SegmentShareListener {
        void onShare(CpmBroadcast broadcast, CpmBroadcastSegment segment);
    }
}
