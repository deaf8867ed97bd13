/*
 * Callback interface that receives a QueueItem through its single method.
 */
package app.model;

public interface QueueItemListener {
    void onItemChanged(QueueItem queueItem);
}
