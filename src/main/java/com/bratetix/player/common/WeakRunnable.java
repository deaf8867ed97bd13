package com.bratetix.player.common;

import java.lang.ref.WeakReference;

/**
 * A runnable that holds its owner weakly; run() reads it back with get().
 */
public abstract class WeakRunnable<T> extends WeakReference<T> implements Runnable {

    /**
     * get() returns null once the owner is collected, so run() has to check it.
     */
    public WeakRunnable(T referent) {
        super(referent);
    }
}
