// Stands in for DBFlow 2.x: runs queued transactions one after another on a background thread and posts their
// results to the main looper.
package com.raizlabs.android.dbflow.runtime;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TransactionManager {

    private static TransactionManager instance;

    /**
     * A plain FIFO queue, so transactions run in the order they were added; real DBFlow orders its
     * queue by each transaction's priority.
     */
    private final BlockingQueue<BaseTransaction<?>> queue = new LinkedBlockingQueue<>();

    public static synchronized TransactionManager getInstance() {
        if (instance == null) {
            instance = new TransactionManager();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    instance.runQueue();
                }
            }, "DBFlow Transaction Queue");
            thread.setDaemon(true);
            thread.start();
        }
        return instance;
    }

    public void addTransaction(BaseTransaction<?> transaction) {
        queue.add(transaction);
    }

    private void runQueue() {
        while (true) {
            try {
                run(queue.take());
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // as an uncaught exception would: on a device the default handler ends the app
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
    }

    private <R> void run(final BaseTransaction<R> transaction) {
        if (transaction.onReady()) {
            final R result = transaction.onExecute();
            if (transaction.hasResult(result)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        transaction.onPostExecute(result);
                    }
                });
            }
        }
    }
}
