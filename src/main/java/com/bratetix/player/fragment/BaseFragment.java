/*
 * Collects the fragment's Rx subscriptions in one CompositeSubscription and unsubscribes them all
 * in onDestroy.
 */
package com.bratetix.player.fragment;

import android.app.Fragment;

import com.bratetix.player.common.PresenterContext;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A fragment whose subscriptions end when it is destroyed.
 */
public abstract class BaseFragment extends Fragment implements PresenterContext {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes and removes them but keeps the composite usable, so subscriptions
        // added later still run.
        subscriptions.clear();
        super.onDestroy();
    }
}
