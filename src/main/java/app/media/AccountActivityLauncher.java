package app.media;

import android.content.Context;

import app.loaders.SubscriptionManager;
import com.bratetix.player.api.model.ScheduledText;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.Calendar;

import remote.EuidStore;
import rx.Observable;
import rx.functions.Func0;

/**
 * Sends the user to the account flow. The main screen listens to accountActions: 0 shows the login,
 * 1 opens the account pages, 2 asks whether to open them. A member account (its euid stored when
 * the pledge-free check passed) validated in the last 30 days opens the account pages; an older
 * one asks first; without one the login shows until reset.
 */
public class AccountActivityLauncher {

    /**
     * A BehaviorRelay hands its latest value to each new subscriber. -1 means nothing to do.
     */
    private static final BehaviorRelay<Integer> actions = BehaviorRelay.create(-1);

    private final Context context;

    public AccountActivityLauncher(Context context) {
        this.context = context;
    }

    public void launch() {
        ScheduledText euid = new EuidStore(context).getEuid();
        if (euid == null) {
            // Left as the latest value, so the login stays pending until reset.
            actions.call(0);
            return;
        }
        // Cloned because add changes the Calendar in place, which would shift the stored
        // scheduledAt.
        Calendar renewal = (Calendar) euid.scheduledAt.clone();
        renewal.add(Calendar.DAY_OF_MONTH, 30);
        // At exactly 30 days, before() is false, so the user is asked.
        actions.call(Calendar.getInstance().before(renewal) ? 1 : 2);
        // Only the login stays pending for a screen that starts listening later.
        actions.call(-1);
    }

    public void reset() {
        actions.call(-1);
    }

    public Observable<Integer> accountActions() {
        return actions;
    }

    public Observable<Boolean> checkLogin() {
        // Deferred so hasAccount runs on each subscription rather than once, when checkLogin is
        // called.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(new SubscriptionManager(context).hasAccount());
            }
        });
    }
}
