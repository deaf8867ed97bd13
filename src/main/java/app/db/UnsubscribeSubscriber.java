package app.db;

import android.util.Log;

import bm.i_2;

/**
 * Unsubscribes when the stream completes or fails. Errors are logged and not passed on.
 */
public abstract class UnsubscribeSubscriber<T> extends i_2<T> {
    @Override
    public void a() {
        c_();
    }

    @Override
    public void a(Throwable e) {
        c_();
        Log.e("UnsubscribeSubscriber", "Error " + e.getMessage());
    }
}
