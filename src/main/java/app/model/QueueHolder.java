/*
 * Wraps one Queue so it can be parceled as a single value. It is written through writeParcelable
 * and restored with the Queue interface's class loader.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QueueHolder implements Parcelable {

    private final Queue queue;

    public QueueHolder(Queue queue) {
        this.queue = queue;
    }

    public Queue getQueue() {
        return queue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(queue, flags);
    }

    public QueueHolder(Parcel in) {
        // Reads back the single parcelable written by writeToParcel; CREATOR builds holders
        // through this constructor.
        this.queue = in.readParcelable(Queue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueueHolder> CREATOR = new Creator<QueueHolder>() {
        @Override
        public QueueHolder createFromParcel(Parcel in) {
            return new QueueHolder(in);
        }

        @Override
        public QueueHolder[] newArray(int size) {
            return new QueueHolder[size];
        }
    };
}
