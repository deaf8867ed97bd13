/*
 * Robolectric test of UserItemsLoader over stories saved for a single show. The story helper puts
 * every story under show-1 with the given publish time and flag bits. The test saves the show with
 * flags 3 and three stories with different flags, then loads YOUR_PLAYLIST twice: once with the
 * defaults and once with the extra filter arguments and NEWEST_TO_OLDEST.
 */
package app.loader;

import android.content.Context;

import app.data.Saved;
import app.data.ShowDao;
import app.data.StoryRepository;
import app.image.SortOrder;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserItemsLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static CpmStory story(String guid, long published, int flags) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow("show-1");
        story.publishDate = new Date(published);
        story.flags = flags;
        return story;
    }

    /**
     * ContentItem exposes its story through getStory, so the guids are read from there.
     */
    private static List<String> guids(List<ContentItem> items) {
        List<String> guids = new ArrayList<>();
        for (ContentItem item : items) {
            guids.add(item.getStory().storyGuid);
        }
        return guids;
    }

    @Test
    public void followedShowStoriesAreListedAndUnplayedKeepsOnlyNewOnes() throws Exception {
        CpmShow show = new CpmShow("show-1");
        show.title = "Morning";
        show.titleLetter = "M";
        show.flags = 3;
        new ShowDao(context).saveShow(show, null);
        Saved<List<CpmStory>> saved = new Saved<>();
        // Flag values: new is 1|16|32 = 49, played is 1|16 = 17, and unfollowed is just 1. Only
        // the two stories with bit 16 are expected in the default list, and only new, the one
        // story with bit 32, survives the filtered load.
        new StoryRepository(context).saveStories(Arrays.asList(story("new", 2000L, 1 | 16 | 32),
                story("played", 3000L, 1 | 16), story("unfollowed", 4000L, 1)), false, null, saved);
        saved.get();

        // played, published at 3000, comes before new at 2000, so the default load lists newer
        // stories first.
        assertEquals(Arrays.asList("played", "new"),
                guids(new UserItemsLoader(context, LoaderType.YOUR_PLAYLIST).loadInBackground()));
        assertEquals(Arrays.asList("new"), guids(new UserItemsLoader(context, LoaderType.YOUR_PLAYLIST,
                true, false, "show-1", SortOrder.NEWEST_TO_OLDEST).loadInBackground()));
    }
}
