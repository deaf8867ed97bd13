/*
 * Checks that CallbackSubject keeps the single result given to onResult and delivers it, then
 * completes, for a subscriber that arrives after the result.
 */
package app.db;

import org.junit.Test;

import rx.Observable;
import rx.observers.TestSubscriber;

public class CallbackSubjectTest {

    @Test
    public void resultPushedBeforeSubscribeIsDelivered() {
        CallbackSubject<String> callback = new CallbackSubject<>();
        // The observable is taken before the result and subscribed to after it; the second test
        // also asks for the observable only after the result.
        Observable<String> result = callback.toObservable();
        callback.onResult("saved");

        TestSubscriber<String> subscriber = new TestSubscriber<>();
        result.subscribe(subscriber);

        subscriber.assertValues("saved");
        subscriber.assertCompleted();
    }

    @Test
    public void streamAskedForAfterTheResultStillDeliversIt() {
        CallbackSubject<String> callback = new CallbackSubject<>();
        callback.onResult("saved");

        TestSubscriber<String> subscriber = new TestSubscriber<>();
        callback.toObservable().subscribe(subscriber);

        subscriber.assertValues("saved");
        subscriber.assertCompleted();
    }
}
