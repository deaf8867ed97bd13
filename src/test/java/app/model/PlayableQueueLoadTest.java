/*
 * Robolectric tests of PlayableQueue.loadQueue over broadcasts stored through BroadcastDao. The
 * broadcast helper builds broadcasts with duration 3600, a given start time and an optional audio
 * URL. The first test checks that the queue's playable is the past broadcast that has audio. The
 * second checks that when no broadcast has audio, loadPlayable returns null for the queue and for
 * its copy.
 */
package app.model;

import android.content.Context;

import app.data.BroadcastDao;
import app.data.Saved;

import com.bratetix.player.database.model.CpmBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlayableQueueLoadTest {

    private static CpmBroadcast broadcast(String guid, long startTime, String audioUrl) {
        CpmBroadcast broadcast = new CpmBroadcast();
        broadcast.guid = guid;
        broadcast.title = "Broadcast " + guid;
        broadcast.startTime = startTime;
        broadcast.duration = 3600;
        broadcast.audioUrl = audioUrl;
        return broadcast;
    }

    @Test
    public void queueSkipsPastBroadcastsWithoutAudio() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Saved<List<CpmBroadcast>> saved = new Saved<>();
        // The start times are 3 h, 2 h and 30 min (1800000 ms) before now, and only b-audio has an
        // audio URL.
        new BroadcastDao(context).saveBroadcasts(Arrays.asList(
                broadcast("b-silent", now - 3 * 3600000L, null),
                broadcast("b-audio", now - 2 * 3600000L, "http://127.0.0.1/b.mp3"),
                broadcast("b-live", now - 1800000L, null)), false, saved);
        saved.get();

        // toBlocking().single() waits for exactly one queue from loadQueue.
        Queue queue = PlayableQueue.loadQueue(context, null).toBlocking().single();

        // b-audio starts later than b-silent and earlier than b-live, and it is the only one with
        // audio, so it must be the one the queue plays.
        assertEquals("b-audio", queue.loadPlayable(context).getPlayableId());
    }

    @Test
    public void withoutAPlayableBroadcastTheQueueIsEmptyAndCopies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Saved<List<CpmBroadcast>> saved = new Saved<>();
        new BroadcastDao(context).saveBroadcasts(Arrays.asList(
                broadcast("b-silent", System.currentTimeMillis() - 3 * 3600000L, null)), false, saved);
        saved.get();

        Queue queue = PlayableQueue.loadQueue(context, null).toBlocking().single();

        // With only b-silent stored, which has no audio, the queue has nothing to play.
        assertNull(queue.loadPlayable(context));
        // what playQueueFromStart sends to the service
        assertNull(queue.copy().loadPlayable(context));
    }
}
