// Stands in for DBFlow 2.x: told about a queued transaction before it runs and when it has a result.
package com.raizlabs.android.dbflow.runtime.transaction;

public interface TransactionListener<R> {

    void onResultReceived(R result);

    boolean onReady(BaseTransaction<R> transaction);

    boolean hasResult(BaseTransaction<R> transaction, R result);
}
