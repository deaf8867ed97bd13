/*
 * Robolectric test that a click on a DownloadButton wired by ItemActionListener both sends the
 * story's URL to Android's DownloadManager and writes a Download row. An anonymous
 * PresenterContext collects the listener's subscriptions in a CompositeSubscription, and the test
 * unsubscribes it at the end. The test polls until the row exists and the button is disabled, then
 * checks the row's fields against the request held by Robolectric's shadow download manager.
 */
package app.media;

import android.app.DownloadManager;
import android.content.Context;

import app.data.DownloadDao;

import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.view.DownloadButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.concurrent.Callable;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import static apiserver.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemActionListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clickedStoryDownloadGoesToTheDownloadManagerAndTheDownloadsTable() throws Exception {
        final CompositeSubscription subscriptions = new CompositeSubscription();
        CpmStory story = new CpmStory();
        story.storyGuid = "story-1";
        story.show = new CpmShow("show-1");
        story.url = "http://127.0.0.1/story-1.mp3";
        final DownloadButton button = new DownloadButton(context);
        // The presenter context only forwards subscriptions into the composite, so they can all be
        // cancelled together at the end.
        new ItemActionListener(new PresenterContext() {
            @Override
            public void addSubscription(Subscription subscription) {
                subscriptions.add(subscription);
            }
        }).setDownloadButton(button).setDownloadItem(story, "SHOW", "show-1");

        button.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold together: the row is written and the button has turned
                // disabled after the click.
                return new DownloadDao(context).findItem("story-1") != null && !button.isEnabled();
            }
        });

        Download download = new DownloadDao(context).findItem("story-1");
        // The stored row's flags must be exactly 8.
        assertEquals(8, download.flags);
        assertEquals("SHOW", download.storyParent);
        assertEquals("show-1", download.storyParentGuid);
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must reach the download manager for a single click.
        assertEquals(1, manager.getRequestCount());
        // The row's systemId is used to look up the enqueued request, which ties the database row
        // to the download manager entry that carries the story URL.
        assertEquals(story.url, shadowOf(manager.getRequest(download.systemId)).getUri().toString());
        // Unsubscribing stops any work the listener still has running after the assertions.
        subscriptions.unsubscribe();
    }
}
