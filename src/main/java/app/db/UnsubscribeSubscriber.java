/*
 * Base RxJava subscriber that unsubscribes once the stream completes or fails, and logs the error
 * message; subclasses supply only onNext.
 */
package app.db;

import android.util.Log;

import rx.Subscriber;

public abstract class UnsubscribeSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        unsubscribe();
    }

    @Override
    public void onError(Throwable e) {
        unsubscribe();
        Log.e("UnsubscribeSubscriber", "Error " + e.getMessage());
    }
}
