package app.db;

/**
 * Completes after the first result, so the stream delivers one value.
 */
public class CallbackSubject<T> implements CallbackTransactionListener.ResultCallback<T> {
    private cb.a_2<T> subject = cb.a_2.b();

    public bm.c_2<T> toObservable() {
        // Once the stream has ended, the method returns a fallback stream, not the subject.
        if (subject.c()) {
            return bm.c_2.e();
        }
        return subject.f();
    }

    @Override
    public void onResult(T result) {
        subject.a_(result);
        subject.a();
    }
}
