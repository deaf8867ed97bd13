package app.model;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import rx.Observable;

/**
 * A collection of playables that steps forward and back through its items, can drop an item by
 * its id and be copied.
 */
public interface Queue extends Parcelable {

    boolean moveToNext();
    boolean hasPrevious();
    boolean hasNext();
    boolean moveToPrevious();
    void setPlayable(@Nullable Playable playable);
    Playable loadPlayable(Context context);
    Observable<Playable> appendOnAirBroadcast(final Context context);

    String getName();
    void removePlayable(String playableId);
    boolean isAtLiveEnd();
    void rewind();
    boolean isAutoPlay();
    Queue copy();

}
