/*
 * Base for DBFlow result transactions whose subclass work, in executeBody, runs inside one SQLite
 * transaction on the databaseV2d database. onExecute commits only when executeBody returns
 * normally. If it throws, setTransactionSuccessful is skipped, endTransaction rolls back, and the
 * exception propagates.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseResultTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

public abstract class ResultTransaction<ResultType> extends BaseResultTransaction<ResultType> {
    /**
     * Kept here so that onReady can consult it.
     */
    private TransactionListener<ResultType> listener;

    public ResultTransaction(TransactionListener<ResultType> transactionListener) {
        super(transactionListener);
        listener = transactionListener;
    }

    @Override
    public ResultType onExecute() {
        ResultType result;
        SQLiteDatabase database = FlowManager.getDatabase("databaseV2d").getWritableDatabase();
        database.beginTransaction();
        try {
            result = executeBody();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public boolean onReady() {
        // With no listener, the transaction is ready at once.
        return listener == null || listener.onReady(this);
    }

    public abstract ResultType executeBody();
}
