/*
 * Robolectric test that StoryListLoader.load, given the Retrofit API from CpmDataService, emits a
 * CpmResponse whose items keep the order the server returns. The response is stored from the
 * subscribe callback, and the test polls with ApiServerRule.await until it arrives.
 */
package app.loaders;

import android.content.Context;

import apiserver.ApiServerRule;
import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.CpmDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoryListLoaderTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storiesComeInTheGivenOrder() throws Exception {
        // An AtomicReference carries the response from the subscriber callback to the polling
        // loop, and its visibility holds across threads.
        final AtomicReference<CpmResponse<CpmStory>> loaded = new AtomicReference<>();
        // The arguments name show-0002 with the values 1, 0 and published, and the assertion
        // expects story-0002 as the first item.
        new StoryListLoader(context, LoaderType.STORIES, "show", "show-0002", 1, 0, "published")
                .load(CpmDataService.getApiRetrofit()).subscribe(loaded::set);
        ApiServerRule.await(() -> loaded.get() != null);

        assertEquals("story-0002", loaded.get().items.get(0).storyGuid);
    }
}
