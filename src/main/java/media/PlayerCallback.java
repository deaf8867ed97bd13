/*
 * Turns local broadcasts from the player into an RxJava Observable of title and message pairs for
 * an Activity. Each subscription registers its own receiver with LocalBroadcastManager and removes
 * it when the subscription is cancelled, so events arrive only while something is subscribed.
 */
package media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Player alerts for the screen in front. The player sends them as the local broadcast
 * ACTION_PLAYER_ALERT with the texts EXTRA_TITLE and EXTRA_MESSAGE.
 */
public class PlayerCallback {

    public static final String ACTION_PLAYER_ALERT = "ACTION_PLAYER_ALERT";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Holds the Activity itself for as long as this object lives; the manager is looked up from it
     * on each subscription.
     */
    private final Context context;

    public PlayerCallback(Activity activity) {
        this.context = activity;
    }

    /**
     * Listens while subscribed.
     */
    public Observable<PlayerEvent> getEvents() {
        return Observable.create(new Action1<Emitter<PlayerEvent>>() {
            @Override
            public void call(final Emitter<PlayerEvent> emitter) {
                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getStringExtra returns null for an absent extra, so either field of the
                        // event can be null.
                        emitter.onNext(new PlayerEvent(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE)));
                    }
                };
                manager.registerReceiver(receiver, new IntentFilter(ACTION_PLAYER_ALERT));
                // Unsubscribing runs this cancellation, which unregisters the receiver; without it
                // the receiver would stay registered and keep the emitter and Activity reachable.
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        manager.unregisterReceiver(receiver);
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public static class PlayerEvent {
        public final String title;
        public final String message;

        public PlayerEvent(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
