/*
 * Robolectric tests that check what a StoryPageLoader hands to its registered listener for one
 * show's stories. The startLoading helper records every delivered list in order and starts the
 * loader, and each test polls that record with ApiServerRule.await. The first test stores a show
 * and one local story, and sees that story on its own. It then binds CpmDataService and restarts
 * the loader, and expects a later delivery that adds the server's stories after the local one. The
 * second test shows that a show with no stories still gets one delivery, which is empty.
 */
package app.loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import apiserver.ApiServerRule;
import app.data.Saved;
import app.data.ShowDao;
import app.data.StoryRepository;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.CpmDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryPageLoaderTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private List<List<CpmStory>> startLoading(StoryPageLoader loader) {
        final List<List<CpmStory>> deliveries = new ArrayList<>();
        // Each call to the listener appends its list, so an index into the returned list is the
        // number of that delivery, starting at 0. The listener is registered under id 0 and before
        // startLoading, so the first delivery is not missed.
        loader.registerListener(0, (l, stories) -> deliveries.add(stories));
        loader.startLoading();
        return deliveries;
    }

    private static List<String> guids(List<CpmStory> stories) {
        List<String> guids = new ArrayList<>();
        for (CpmStory story : stories) {
            guids.add(story.storyGuid);
        }
        return guids;
    }

    @Test
    public void showStoriesLoadAgainOnceTheirNetworkLoaderSavedNewOnes() throws Exception {
        CpmShow show = new CpmShow("show-0002");
        show.title = "City Desk";
        show.titleLetter = "C";
        show.flags = 1;
        new ShowDao(context).saveShow(show, null);
        CpmStory story = new CpmStory();
        story.storyGuid = "story-local";
        story.show = new CpmShow("show-0002");
        story.publishDate = new Date();
        story.flags = 1;
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(story, saved);
        // The save result is read before the loader is built, so the first load is expected to
        // find the local story already stored.
        saved.get();

        StoryPageLoader loader = new StoryPageLoader(context, LoaderType.STORIES, "show", "show-0002");
        List<List<CpmStory>> deliveries = startLoading(loader);
        // CpmDataService is not bound yet at this point, so the first delivery holds only the
        // stored story.
        ApiServerRule.await(() -> deliveries.size() == 1);
        assertEquals(Arrays.asList("story-local"), guids(deliveries.get(0)));

        CpmDataService service = Robolectric.setupService(CpmDataService.class);
        // Robolectric routes any bindService call for the CpmDataService component to the binder
        // of this real service instance, so a restarted load can reach the test API server.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CpmDataService.class), service.onBind(new Intent(context, CpmDataService.class)));
        // Stopping and then starting again makes the loader run a second time; the listener stays
        // registered, so new lists keep appending to the same record.
        loader.stopLoading();
        loader.startLoading();
        // The test waits for three deliveries in total and checks only the third, which must keep
        // the local story first, followed by the two server stories.
        ApiServerRule.await(() -> deliveries.size() == 3);
        assertEquals(Arrays.asList("story-local", "story-0001", "story-0002"), guids(deliveries.get(2)));
    }

    @Test
    public void showWithoutStoriesDeliversAnEmptyList() throws Exception {
        // show-none has nothing stored under it, yet the listener must still be called once, with
        // an empty list.
        List<List<CpmStory>> deliveries = startLoading(new StoryPageLoader(context, LoaderType.STORIES, "show", "show-none"));
        ApiServerRule.await(() -> deliveries.size() == 1);
        assertTrue(deliveries.get(0).isEmpty());
    }
}
