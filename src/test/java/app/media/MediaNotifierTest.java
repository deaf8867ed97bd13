/*
 * Robolectric test that MediaNotifier does not place cover art on the notification once the item
 * that requested it is no longer current. A MockWebServer serves the image through
 * ExploreItemViewTest.serveImage. The test switches from a story with art to one without, idles
 * the main looper until the fetch is requested and then for longer, and finally reports a segment
 * of the second story. It then reads the large icon of notification 4345082.
 */
package app.media;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import app.model.PlayableSegment;
import app.model.QueueItem;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.bratetix.player.view.ExploreItemViewTest;
import com.bratetix.player.view.player.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaNotifierTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // image.url is a JVM-wide system property, so it is removed here to keep it from carrying
        // into later tests.
        System.clearProperty("image.url");
        server.shutdown();
    }

    @Test
    public void artThatArrivesAfterTheItemChangedIsNotShownForTheNewItem() throws Exception {
        ExploreItemViewTest.serveImage(server);
        MediaNotifier notifier = new MediaNotifier(context, Robolectric.buildService(MediaPlayerService.class).create().get());

        // The first story carries imageId art-1, so this change is what starts an art fetch.
        notifier.onItemChanged(new QueueItem(null, 2, story("story-1", "art-1"), new PlayerState(0, false, true, true, true)));
        // The second story has no imageId, so it makes no art request of its own.
        CpmStory second = story("story-2", null);
        notifier.onItemChanged(new QueueItem(null, 2, second, new PlayerState(0, true, false, true, true)));
        // the first story's art is fetched and delivered while the second one plays
        for (int i = 0; i < 200 && server.getRequestCount() == 0; i++) {
            // Each round idles the main looper so that posted work can run; the loop ends at the
            // first request, or after 200 rounds of 20 ms, about 4 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A further 100 rounds, about 2 s, give the fetched image time to arrive and be delivered
        // while the second story is current.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A segment of the second story, from 1000 to 10000, prompts the notification update whose
        // icon is checked below.
        notifier.onSegmentChanged(new PlayableSegment(second, 1000, 10000));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = ((BitmapDrawable) shadowOf(manager).getNotification(4345082).getLargeIcon().loadDrawable(context)).getBitmap();
        assertNotEquals(4, icon.getWidth());
    }

    private static CpmStory story(String guid, String imageId) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow("show-1");
        story.show.title = "Morning";
        story.show.imageId = imageId;
        story.displayTitle = "Story " + guid;
        // endTime matches the end of the segment reported in the test.
        story.endTime = 10000;
        return story;
    }
}
