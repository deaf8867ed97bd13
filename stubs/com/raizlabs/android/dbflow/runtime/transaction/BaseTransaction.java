// Stands in for DBFlow 2.x: work queued on the TransactionManager thread; onPostExecute runs on the main looper
// when hasResult says so.
package com.raizlabs.android.dbflow.runtime.transaction;

public abstract class BaseTransaction<R> {

    public boolean onReady() {
        return true;
    }

    public abstract R onExecute();

    public boolean hasResult(R result) {
        return false;
    }

    public void onPostExecute(R result) {
    }
}
