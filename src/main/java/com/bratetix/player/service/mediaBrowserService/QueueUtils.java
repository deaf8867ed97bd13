/*
 * Finds a queue item's position by its queue id with a linear scan, returning the index of the
 * first match or -1.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public class QueueUtils {
    /**
     * Example: ids [7, 3, 3] with id 3 give 1; id 9 gives -1, as does an empty queue.
     */
    public static final int findQueueIndex(List<MediaSessionCompat.QueueItem> queue, long actionQueueId) {
        int queueIndex = 0;
        for (MediaSessionCompat.QueueItem qi: queue) {
            if (actionQueueId == qi.getQueueId()) {
                return queueIndex;
            }
            queueIndex++;
        }
        return -1;
    }
}
