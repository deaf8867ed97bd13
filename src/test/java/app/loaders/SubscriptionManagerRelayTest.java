/*
 * Checks that checkSubscription emits only when markSubscribed is called after the subscription is
 * made, and does not replay a mark made earlier.
 */
package app.loaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerRelayTest {

    @Test
    public void checkRunsOnlyOnAMarkAfterSubscribing() {
        SubscriptionManager manager = new SubscriptionManager(RuntimeEnvironment.getApplication());
        manager.saveAccount("euid-0001");
        manager.markSubscribed();

        TestSubscriber<Boolean> subscriber = new TestSubscriber<>();
        manager.checkSubscription().subscribe(subscriber);
        // The mark made before subscribing must not reach the new subscriber.
        subscriber.assertNoValues();

        manager.markSubscribed();
        // A mark made after subscribing emits exactly one value, true.
        subscriber.assertValues(true);
    }
}
