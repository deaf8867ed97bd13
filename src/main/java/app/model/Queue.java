package app.model;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import rx.Observable;

/**
 * A collection of playables that can be local or remote and online or offline, and be saved,
 * copied or cleared.
 */
public interface Queue extends Parcelable {

    boolean isSaved();
    boolean isRemote();
    boolean isOnline();
    boolean isOffline();
    void setPlayable(@Nullable Playable playable);
    Playable loadPlayable(Context context);
    Observable<Playable> resolveAsync(final Context context);

    String getName();
    void setName(String name);
    boolean isSelected();
    void clear();
    boolean isEmpty();
    Queue copy();

}
