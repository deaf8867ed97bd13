/*
 * Robolectric test of TopicsWithRelatedLoader, which returns a pair of topics and related
 * on-demand items. The story and topic helpers build fixtures with given publish times; the test
 * saves two topics through TopicRepository and calls loadInBackground directly on the test thread.
 * It then checks which topic comes first, the order and count of the related items, and that the
 * shorter constructor returns no related items.
 */
package app.loader;

import android.content.Context;
import android.util.Pair;

import app.data.Saved;
import app.data.TopicRepository;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.OnDemandItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopicsWithRelatedLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static CpmStory story(String guid, long published) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.publishDate = new Date(published);
        story.flags = 1;
        return story;
    }

    /**
     * The varargs array is wrapped by Arrays.asList, so each topic's story list has a fixed size
     * and keeps the order of the arguments.
     */
    private static CpmTopic topic(String guid, String title, CpmStory... stories) {
        CpmTopic topic = new CpmTopic();
        topic.topicGuid = guid;
        topic.title = title;
        topic.stories = Arrays.asList(stories);
        return topic;
    }

    @Test
    public void relatedStoriesFollowTheirTopicInTopicOrderUpToTheLimit() throws Exception {
        Saved<List<CpmTopic>> saved = new Saved<>();
        // Transportation is saved before Arts, yet the assertion below expects Arts at the head of
        // result.first.
        new TopicRepository(context).saveTopics(Arrays.asList(
                topic("topic-t", "Transportation", story("story-1", 1000L), story("story-2", 2000L)),
                topic("topic-a", "Arts", story("story-3", 3000L))), true, false, saved);
        saved.get();

        // With the arguments 1 and true, the expected related list holds one item per topic, in
        // the same topic order as result.first.
        Pair<List<CpmTopic>, List<OnDemandItem>> result =
                new TopicsWithRelatedLoader(context, LoaderType.TOPICS, 1, true).loadInBackground();

        assertEquals("Arts", result.first.get(0).title);
        List<String> related = new ArrayList<>();
        for (OnDemandItem item : result.second) {
            related.add(item.topicGuid + "/" + item.story.storyGuid);
        }
        // topic-t gives story-2, published at 2000, and not story-1 at 1000, so the newest story
        // of each topic is the one expected.
        assertEquals(Arrays.asList("topic-a/story-3", "topic-t/story-2"), related);
        // Built with only a context and a type, the loader still returns a pair, but its related
        // list is expected to be empty.
        assertTrue(new TopicsWithRelatedLoader(context, LoaderType.TOPICS).loadInBackground().second.isEmpty());
    }
}
