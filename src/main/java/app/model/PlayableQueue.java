/*
 * Holds an ordered list of playables with a cursor (index) and a small state machine that walks
 * from list items to a bumper entry and then to a live end. moveToNext and moveToPrevious change
 * index and state together, and skipUnplayable re-enters them to step over items whose
 * availability is not 1 or 8. loadPlayable turns the current index and state into the item to
 * play, building a new bumper while in state 2. loadQueue and copy create a queue, position it
 * with setPlayable and then call trimWindow, which keeps at most 20 entries around the current
 * item and repositions on it. The queue crosses process boundaries as a Parcelable carrying items,
 * name, index and state.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.data.BroadcastDao;

import com.bratetix.player.database.model.CpmBroadcast;
import com.raizlabs.android.dbflow.annotation.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayableQueue implements Queue {
    private List<Playable> items;
    private final String queueId;
    /**
     * Cursor into items; it keeps its value when moveToNext enters the bumper state, so in states
     * 2 and 3 it still names the last list entry that was reached.
     */
    private int index = 0;
    // 0: empty, 1: inside the list, 2: bumper, 3: live item at the end of the list
    private int state = 1;
    private boolean autoPlay;

    /**
     * An empty queue starts in state 0 with no name, so every move returns false and loadPlayable
     * returns null.
     */
    public PlayableQueue() {
        state = 0;
        items = new ArrayList<>();
        queueId = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeString(queueId);
        dest.writeInt(index);
        dest.writeInt(state);
    }

    protected PlayableQueue(Parcel in) {
        items = in.readArrayList(Playable.class.getClassLoader());
        queueId = in.readString();
        index = in.readInt();
        state = in.readInt();
    }

    /**
     * The items are copied into a new list, so later changes to data do not alter this queue; the
     * field default leaves state at 1 unless the list is empty.
     */
    public PlayableQueue(List<? extends Playable> data, String queueId, boolean autoPlay) {
        items = new ArrayList<>();
        items.addAll(data);
        if (items.size() == 0) {
            state = 0;
        }
        this.queueId = queueId;
        this.autoPlay = autoPlay;
    }

    public PlayableQueue(List<? extends Playable> data, String queueId) {
        this(data, queueId, false);
    }

    @Nullable
    @Override
    public String getName() {
        return queueId;
    }

    /**
     * Defers the database read until subscription and runs it on the io scheduler. Broadcasts
     * without an audio URL are dropped unless they are on air, and the rest become one queue that
     * is positioned on playable and trimmed to its window.
     */
    public static Observable<Queue> loadQueue(final Context context, final Playable playable) {
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                BroadcastDao dao = new BroadcastDao(context);
                return Observable.from(dao.getCurrent(true));
            }
        }).subscribeOn(Schedulers.io()).filter(new Func1() {
            @Override
            public Object call(Object o) {
                CpmBroadcast cpmBroadcast = (CpmBroadcast) o;
                return !TextUtils.isEmpty(cpmBroadcast.audioUrl) || cpmBroadcast.isOnAir();
            }
        }).toList().map(new Func1() {
            @Override
            public Object call(Object o) {
                List<CpmBroadcast> dataModels = (List<CpmBroadcast>) o;
                PlayableQueue playableQueue = new PlayableQueue(dataModels, null);
                playableQueue.setPlayable(playable);
                playableQueue.trimWindow();
                // For an on-air playable the play position is overwritten with the current
                // wall-clock time in milliseconds.
                if (playable != null && playable.isOnAir()) {
                    playable.setPlayPosition(System.currentTimeMillis());
                }
                return playableQueue;
            }
        });
    }

    @Override
    public boolean hasPrevious() {

        switch (state) {
            case 2:
            case 3: {
                // Stepping back from the bumper or the live end lands on the second-to-last entry,
                // so at least two items are needed.
                return items.size() > 1;
            }
            case 1: {
                return index > 0;
            }
            case 0: {
                return false;
            }
            default:
                throw new IllegalStateException("CpmPlayableQueue, hasPrevious invalid state");

        }
    }

    @Override
    public boolean moveToPrevious() {
        switch (state) {
            case 0:
                return false;
            case 2:
            case 3:
                if (hasPrevious()) {
                    // Whatever index held, it becomes size - 2: with 4 items the cursor goes to 2,
                    // passing over the last entry.
                    index = items.size() - 2;
                    state = 1;
                    // Keeps stepping back past items whose availability state is not 1 or 8.
                    return skipUnplayable(false);
                } else return false;
            case 1:
                if (hasPrevious()) {
                    index--;
                    return skipUnplayable(false);
                } else return false;
            default:
                throw new IllegalStateException("CpmPlayableQueue, moveToPrevious invalid state");
        }
    }

    @Override
    public boolean hasNext() {
        // Only true inside the list, although moveToNext still returns true in states 2 and 3.
        return state == 1;
    }

    /**
     * Advances one step. Reaching the last entry, or an entry that isOnAir, goes to the bumper
     * state; from the bumper it moves to the live state and stays there.
     */
    @Override
    public boolean moveToNext() {
        switch (state) {
            case 0:
                return false;
            case 1: {
                int size = items.size();
                // Example with 3 items: from index 1 the cursor moves to 2 and stays in state 1
                // unless item 2 is on air; the next call, already at index 2, switches to the
                // bumper without moving index.
                if (index < size - 1) {
                    ++index;
                    if (items.get(index).isOnAir()) {
                        state = 2;
                    }
                } else {
                    state = 2;
                }
                // The unplayable check runs only while still inside the list; entering the bumper
                // is always reported as success.
                return state == 1 ? skipUnplayable(true) : true;
            }
            case 2: {
                state = 3;
                return true;
            }
            case 3: {
                return true;
            }
            default:
                throw new IllegalStateException("CpmPlayableQueue, moveToNext invalid state");
        }
    }

    @Override
    public Playable loadPlayable(Context context) {
        switch (state) {
            case 0:
                return null;
            case 2:
                // A new bumper is built on every call, reading its URL from settings through
                // context.
                return CpmPlayable.createBumper(context);
            case 1:
            case 3:
                // In state 3 this returns whatever entry index still points at.
                return items.get(index);
            default:
                return null;
        }
    }

    /**
     * Removes every item whose playable id equals playableId and shifts index down so it keeps
     * pointing at the same remaining item when possible.
     */
    @Override
    public void removePlayable(@NotNull String playableId) {
        if (items != null && items.size() > 0) {
            Iterator<Playable> iterator = items.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Playable next = iterator.next();
                if (playableId.equals(next.getPlayableId())) {
                    iterator.remove();
                    // i counts only the items kept so far, so it equals the removed item's
                    // position. Example with [A, B, C] at index 2: removing A makes index 1, still
                    // C; removing C makes index 1, now B; removing only B makes index 1, which is
                    // C after the shift.
                    if (index >= i && index > 0) {
                        --index;
                    }
                } else {
                    ++i;
                }
            }
            // An emptied queue falls back to state 0 whatever state it had before.
            if (items.size() == 0) {
                state = 0;
            }
        }
    }

    /**
     * isOnAir and isBumper items select the last list entry; other items are matched by playable id.
     * If nothing matches, index stays 0 and state is unchanged.
     */
    @Override
    public void setPlayable(@Nullable Playable playable) {
        // Reset first, so an unmatched id leaves the cursor on the first entry.
        index = 0;
        if (playable != null) {
            int size = items.size();
            if (playable.isOnAir()) {
                state = 3;
                // On-air and bumper playables are not looked up by id; with an empty list index
                // becomes -1.
                index = size - 1;
            } else if (playable.isBumper()) {
                state = 2;
                index = size - 1;
            } else {
                String id = playable.getPlayableId();
                for (int i = 0; i < size; i++) {
                    String itemId = items.get(i).getPlayableId();
                    if (id.equals(itemId)) {
                        index = i;
                        state = 1;
                        // The stored entry takes over the caller's play position.
                        items.get(i).setPlayPosition(playable.getPlayPosition());
                        break;
                    }
                }
            }
        }
    }

    /**
     * An empty or null list counts as starting with a stream.
     */
    public boolean startsWithStream() {
        return items == null || items.size() <= 0 || items.get(0).isStreamed();
    }

    /**
     * Items with availability state 1 or 8 are accepted. Others recurse in the same direction until
     * an accepted item is found or a move reports false.
     */
    private boolean skipUnplayable(boolean forward) {
        // Moving backward from index 0, moveToPrevious returns false, so an unplayable first item
        // ends the walk with false and index left on it. Moving forward, reaching the end switches
        // to the bumper and returns true.
        int availabilityState = items.get(index).getAvailabilityState();
        switch (availabilityState) {
            default:
                return forward ? moveToNext() : moveToPrevious();
            case 1:
            case 8:
                return true;
        }
    }

    @Override
    public Observable<Playable> appendOnAirBroadcast(final Context context) {
        // Deferred, so the database is read on each subscription and on the subscribing thread;
        // only the last broadcast returned by getAll is considered.
        return Observable.defer(new Func0() {
            @Override
            public Object call() {
                BroadcastDao dao = new BroadcastDao(context);
                List<CpmBroadcast> cpmBroadcasts = dao.getAll();
                int size = cpmBroadcasts.size();
                CpmBroadcast broadcast;
                if (size > 0) {
                    broadcast = cpmBroadcasts.get(size - 1);
                    return Observable.just(broadcast);
                } else {
                    return Observable.empty();
                }
            }
        }).filter(new Func1() {
            @Override
            public Object call(Object o) {
                CpmBroadcast cpmBroadcast = (CpmBroadcast) o;
                // Appends only while the queue sits at its live end and the newest broadcast is on
                // air with an id different from the current item's, so subscribing again for the
                // same broadcast adds nothing.
                return cpmBroadcast.isOnAir() && state == 3 && !items.get(index)
                        .getPlayableId().equals(cpmBroadcast.getPlayableId());
            }
        }).map(new Func1() {
            @Override
            public Object call(Object o) {
                CpmBroadcast broadcast = (CpmBroadcast) o;
                // This changes the queue itself during subscription and moves the cursor onto the
                // new last entry, keeping state 3.
                items.add(broadcast);
                index = items.size() - 1;
                return broadcast;
            }
        });
    }

    @Override
    public boolean isAtLiveEnd() {
        return state == 3;
    }

    @Override
    public void rewind() {
        index = 0;
        state = items.isEmpty() ? 0 : 1;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * The copy is trimmed and repositioned on the same current item; a copy of an empty queue is
     * empty.
     */
    @Override
    public Queue copy() {
        PlayableQueue playableQueue = new PlayableQueue(items, getName(), isAutoPlay());
        // Repositions on the current item by its id, or on the last entry when that item is on air
        // or a bumper.
        playableQueue.setPlayable(items.isEmpty() ? null : items.get(index));
        playableQueue.trimWindow();
        return playableQueue;
    }

    public void trimWindow() {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Playable> cpmPlayables = new ArrayList<>();
        Playable savedPlayable = items.get(index);
        // Lists of 20 or fewer are kept whole; longer ones keep the 20 entries from index - 10 to
        // index + 10, with the window shifted back inside the list when it runs past either end.
        if (items.size() > 20) {
            int start = index - 10, end = index + 10;
            if (end > items.size()) {
                int overage = end - items.size();
                end = items.size();
                // Example: 30 items at index 25 give the range 15 to 35 and an overage of 5, so
                // entries 10 to 29 are kept.
                start -= overage;
            } else if (start < 0) {
                int overage = 0 - start;
                start = 0;
                // Example: index 3 gives the range -7 to 13, so entries 0 to 19 are kept.
                end += overage;
            }
            cpmPlayables.addAll(items.subList(start, end));
        } else {
            cpmPlayables.addAll(items);
        }
        items = cpmPlayables;
        // index still refers to the untrimmed list, so setPlayable finds the saved item again
        // inside the window.
        setPlayable(savedPlayable);
    }

    public static final Parcelable.Creator<PlayableQueue> CREATOR = new Parcelable.Creator<PlayableQueue>() {
        @Override
        public PlayableQueue createFromParcel(Parcel source) {
            return new PlayableQueue(source);
        }

        @Override
        public PlayableQueue[] newArray(int size) {
            return new PlayableQueue[size];
        }
    };
}
