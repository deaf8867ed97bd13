/*
 * Tests StoryListDao, which links stories to playlists and topics and can mark each link selected.
 * The @Before method saves playlist list-1 with stories s1 and s2, topic topic-1, and story s3
 * saved under topic-1; here the playlist's links are read with relation type 1 and the topic's
 * with type 2. Each test changes selection or story flags through awaited writes and reads the
 * lists back.
 */
package app.data;

import android.content.Context;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.StoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static app.data.RepositoriesTest.guids;
import static app.data.RepositoriesTest.story;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoryListDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StoryListDao relations = new StoryListDao(context);

    @Before
    public void savePlaylistAndTopic() throws Exception {
        CpmPlaylist playlist = new CpmPlaylist();
        playlist.guid = "list-1";
        playlist.title = "Picks";
        playlist.stories = Arrays.asList(story("s1", "show-1", 1000L), story("s2", "show-1", 2000L));
        new PlaylistDao(context).savePlaylist(playlist, new Saved<CpmPlaylist>());
        CpmTopic topic = new CpmTopic();
        topic.topicGuid = "topic-1";
        topic.title = "Climate";
        new TopicRepository(context).saveTopic(topic, false, new Saved<CpmTopic>());
        Saved<List<CpmStory>> saved = new Saved<>();
        new StoryRepository(context).saveStories(Arrays.asList(story("s3", "show-1", 3000L)), false, "topic-1", saved);
        // Only this last save is awaited; every test reads the playlist and topic saves before it
        // as already done.
        saved.get();
    }

    /**
     * Marks one story as selected under a parent and blocks until that write has finished.
     */
    private void select(String parentGuid, String storyGuid) throws Exception {
        Saved<Boolean> done = new Saved<>();
        relations.setRelation(parentGuid, storyGuid, true, done);
        done.get();
    }

    @Test
    public void selectedRelationsPickTheStoriesOfAParent() throws Exception {
        select("list-1", "s2");

        // Without a selection argument both linked stories come back; true returns only the
        // selected s2 and false only the unselected s1.
        assertEquals(Arrays.asList("s1", "s2"), guids(relations.getStories(1, "list-1")));
        assertEquals(Arrays.asList("s2"), guids(relations.getStories(1, "list-1", true, 0, 0)));
        assertEquals(Arrays.asList("s1"), guids(relations.getStories(1, "list-1", false, 0, 0)));
        // With no parent guid the type-2 query returns s3, the one topic-linked story.
        assertEquals(Arrays.asList("s3"), guids(relations.getStories(2, null)));
        assertEquals("topic-1", relations.getRelations(2, "s3").get(0).relationGuid);
        assertEquals(1, relations.getRelationsByGuid("list-1").size());
    }

    @Test
    public void storyFlagsAreSetAndClearedInPlace() throws Exception {
        StoryRepository stories = new StoryRepository(context);
        stories.setStoryFlag("s2", 32, true);
        stories.setStoryFlag("s1", 512, false);
        Saved<Boolean> done = new Saved<>();
        relations.setRelation("list-1", "s1", false, done);
        // The flag changes are not awaited themselves; the reads below happen only after this
        // relation write completes.
        done.get();

        // Passing 32 as the fourth argument keeps only stories with that flag (s2); as the fifth
        // it keeps only those without it (s1).
        assertEquals(Arrays.asList("s2"), guids(relations.getStories(1, "list-1", null, 32, 0)));
        assertEquals(Arrays.asList("s1"), guids(relations.getStories(1, "list-1", null, 0, 32)));
        // s1 lost flag 512, so only s2 and s3 keep it.
        assertEquals(Arrays.asList("s2", "s3"), guids(stories.getStoriesByFlags(512)));

        stories.setStoryFlag("s2", 32, false);
        Saved<Boolean> cleared = new Saved<>();
        relations.setRelation("list-1", "s1", false, cleared);
        cleared.get();
        assertEquals(0, relations.getStories(1, "list-1", null, 32, 0).size());
        // With 32 cleared again, s2 is left with the helper's 1 plus 512: 1 | 512 = 513.
        assertEquals(1 | 512, stories.findStory("s2").flags);
    }

    @Test
    public void storyItemsCarryTheirParentTitle() throws Exception {
        select("list-1", "s1");
        select("topic-1", "s3");

        // Type 1 with no parent returns one entry, for s1, the story selected under the playlist;
        // s3 is under type 2.
        List<ContentItem> items = relations.getStoryItems(1, false, false, null);
        assertEquals(1, items.size());
        StoryEntry entry = (StoryEntry) items.get(0);
        assertEquals("s1", entry.getStory().storyGuid);
        // Entries carry the parent's kind, guid and title, taken from the saved playlist rather
        // than from the story.
        assertEquals("PLAYLIST", entry.getType());
        assertEquals("list-1", entry.getSourceGuid());
        assertEquals("Picks", entry.getSourceTitle());
        assertEquals("Climate", ((StoryEntry) relations.getStoryItems(2, false, false, "topic-1").get(0)).getSourceTitle());
    }
}
