/*
 * With the ApiServerRule server running, fetchSubscription for an account id that the server does
 * not list as a member resolves to false.
 */
package app.loaders;

import apiserver.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionManagerTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void pledgeFreeCheckRefusesNonMember() {
        SubscriptionManager manager = new SubscriptionManager(RuntimeEnvironment.getApplication());

        // toBlocking().single() blocks the test thread until exactly one value arrives, and it
        // throws if the observable emits none or more than one.
        assertFalse(manager.fetchSubscription("euid-0001").toBlocking().single());
    }
}
