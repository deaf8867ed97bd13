/*
 * Adapts a DBFlow transaction listener to a plain ResultCallback, so a transaction's result
 * reaches the callback from hasResult and not from onResultReceived, which does nothing.
 */
package app.db;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

public class CallbackTransactionListener<T> implements TransactionListener<T> {
    public interface ResultCallback<T> {
        public void onResult(T result);
    }

    private CallbackTransactionListener.ResultCallback<T> callback;

    public CallbackTransactionListener(CallbackTransactionListener.ResultCallback<T> resultCallback) {
        callback = resultCallback;
    }

    @Override
    public void onResultReceived(T result) {
    }

    @Override
    public boolean hasResult(BaseTransaction<T> baseTransaction, T result) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.onResult(result);
        }
        return false;
    }

    @Override
    public boolean onReady(BaseTransaction<T> baseTransaction) {
        // This listener never holds the transaction back.
        return true;
    }
}
