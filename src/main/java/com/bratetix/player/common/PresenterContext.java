package com.bratetix.player.common;

import rx.Subscription;

/**
 * Owner of subscriptions that end with it (an activity, a fragment or an adapter).
 */
public interface PresenterContext {

    /**
     * The owner ends every subscription handed to it.
     */
    void addSubscription(Subscription subscription);
}
