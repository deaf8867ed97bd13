package app.data;

import app.db.CallbackTransactionListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Callback for a queued DAO write; get() waits until the transaction has run.
 */
public class Saved<T> implements CallbackTransactionListener.ResultCallback<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private T result;

    @Override
    public void onResult(T result) {
        this.result = result;
        done.countDown();
    }

    public T get() throws InterruptedException {
        // Fails the test after five seconds instead of hanging when the transaction never reports
        // back.
        assertTrue("transaction did not finish", done.await(5, TimeUnit.SECONDS));
        return result;
    }
}
