/*
 * Turns a one-shot result callback into an Observable: the AsyncSubject emits the single result,
 * then completes, to current and later subscribers.
 */
package app.db;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class CallbackSubject<T> implements CallbackTransactionListener.ResultCallback<T> {
    private AsyncSubject<T> subject = AsyncSubject.create();

    public Observable<T> toObservable() {
        return subject.asObservable();
    }

    @Override
    public void onResult(T result) {
        subject.onNext(result);
        subject.onCompleted();
    }
}
