// Stands in for DBFlow 2.x: a transaction that hands its result to a TransactionListener.
package com.raizlabs.android.dbflow.runtime.transaction;

public abstract class BaseResultTransaction<R> extends BaseTransaction<R> {

    private final TransactionListener<R> listener;

    public BaseResultTransaction(TransactionListener<R> listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasResult(R result) {
        return listener != null && listener.hasResult(this, result);
    }

    @Override
    public void onPostExecute(R result) {
        listener.onResultReceived(result);
    }
}
