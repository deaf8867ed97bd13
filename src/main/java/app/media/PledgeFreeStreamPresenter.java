/*
 * A play button for the members-only stream. It overrides the base click handling so that each
 * click first asks the subscription service about the stored euid. Playback starts through the
 * base controller only when the answer is true. A false answer or an error starts the account flow
 * through AccountActivityLauncher, which then emits an account action. bindPlayer and setData only
 * forward to the base controller and return this for chaining.
 */
package app.media;

import android.content.Context;
import android.view.ViewGroup;

import app.db.UnsubscribeSubscriber;
import app.loaders.SubscriptionManager;
import com.bratetix.player.api.model.ScheduledText;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.PledgeFreeStream;

import remote.EuidStore;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Play button of the members-only pledge-free stream: a click asks the site whether the stored
 * euid belongs to a member, and plays only then; otherwise the account flow starts.
 */
public class PledgeFreeStreamPresenter extends PlayButtonController {

    private final AccountActivityLauncher launcher;

    public PledgeFreeStreamPresenter(PresenterContext presenter, String trackingLabel, Context context) {
        super(presenter, trackingLabel);
        this.launcher = new AccountActivityLauncher(context);
    }

    public PledgeFreeStreamPresenter bindPlayer(ViewGroup container, int playButton, int busyView) {
        bindViews(container, playButton, busyView);
        return this;
    }

    public PledgeFreeStreamPresenter setData(PledgeFreeStream stream, int state, boolean replace) {
        setPlayable(stream, state, replace);
        return this;
    }

    @Override
    protected void onPlayClicked(final Context context) {
        final SubscriptionManager subscriptionManager = new SubscriptionManager(context);
        ScheduledText euid = new EuidStore(context).getEuid();
        // With no stored euid an empty string is sent, and the membership check still runs.
        presenter.addSubscription(subscriptionManager.fetchSubscription(euid != null ? euid.text : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnsubscribeSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isMember) {
                        if (isMember) {
                            // The qualified super call reaches the base controller's play
                            // handling; calling onPlayClicked on this object would start the
                            // membership check again.
                            PledgeFreeStreamPresenter.super.onPlayClicked(context);
                        } else {
                            launcher.launch();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check is treated like a non-member: the account flow starts
                        // before the base subscriber handles the error.
                        launcher.launch();
                        super.onError(e);
                    }
                }));
    }
}
