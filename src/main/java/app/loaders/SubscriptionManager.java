/*
 * Keeps an account id in EuidStore and checks subscription status with EuidService.
 * checkSubscription returns a stream fed by markSubscribed, where each call pushes a value that
 * triggers a renewal check. The service is queried only when renewal is due; otherwise the stream
 * emits true.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bratetix.player.api.model.ScheduledText;
import com.bratetix.player.service.CpmDataService;

import java.util.Calendar;

import remote.EuidService;
import remote.EuidStore;
import com.jakewharton.rxrelay.PublishRelay;
import rx.Observable;
import rx.functions.Func1;

public class SubscriptionManager {
    /**
     * PublishRelay only delivers values pushed after a subscriber attaches, so checkSubscription
     * must be subscribed before markSubscribed is called.
     */
    private PublishRelay<Boolean> subject =  PublishRelay.create();
    private EuidStore accountStore;
    private EuidService subscriptionApi;

    public SubscriptionManager(@NonNull Context context) {
        accountStore = new EuidStore(context);
        subscriptionApi = CpmDataService.getSiteRetrofit().create(EuidService.class);
    }

    public boolean hasAccount() {
        accountStore.getEuid();
        return accountStore.getEuid() != null;
    }

    public void saveAccount(String euid) {
        accountStore.saveEuid(euid);
    }

    public Observable<Boolean> checkSubscription() {
        // The pushed value is ignored; it only triggers the check.
        return subject.map(new Func1<Boolean, Boolean>() {
                @Override
                public Boolean call(Boolean called) {
                    return isRenewalDue();
                }
            })
            .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(Boolean isRenewal) {
                    if (isRenewal) {
                        ScheduledText euid = accountStore.getEuid();
                        // With no stored account, the service is queried with an empty string.
                        String sEuid = euid != null ? euid.text : "";
                        return fetchSubscription(sEuid);
                    }
                    return Observable.just(true);
                }
            });
    }

    public Observable<Boolean> fetchSubscription(String euid) {
        return subscriptionApi.fetchPledgeFree(euid)
            .map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String response) {
                    // Any response text containing "true" counts as subscribed.
                    return response.contains("true");
                }
            });
    }

    public void markSubscribed() {
        subject.call(true);
    }

    private boolean isRenewalDue() {
        accountStore.getEuid();
        ScheduledText euid = accountStore.getEuid();
        if (euid != null) {
            Calendar now = Calendar.getInstance();
            Calendar renewalDate = euid.scheduledAt;
            // Renewal is due once 30 days have passed since scheduledAt: scheduled 10 days ago
            // gives false, and 30 or more days ago gives true.
            renewalDate.add(Calendar.DAY_OF_MONTH, 30);
            return !now.before(renewalDate);
        }
        // No stored account always counts as due.
        return true;
    }
}
