/*
 * Exercises the app's DAOs and repositories against the Robolectric database: each test writes
 * model objects through save methods that take a Saved callback, waits on the last callback, then
 * reads rows back through finders and listing queries. Writes whose Saved is not awaited are read
 * only after a later awaited write has finished. The static builders make minimal shows, stories,
 * explore items and broadcasts and are reused by StoryListDaoTest.
 */
package app.data;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.RelationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the upper-cased first letter of the title as titleLetter, so "alpha" gets "A"; an empty
     * title would make substring throw.
     */
    static CpmShow show(String guid, String title, int flags) {
        CpmShow show = new CpmShow(guid);
        show.title = title;
        show.titleLetter = title.substring(0, 1).toUpperCase();
        show.flags = flags;
        return show;
    }

    /**
     * The story's show is a bare CpmShow holding only the guid; URL and title are derived from the
     * guid, flags are 1 and publishDate comes from epoch milliseconds.
     */
    static CpmStory story(String guid, String showGuid, long published) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow(showGuid);
        story.title = "Story " + guid;
        story.url = "http://127.0.0.1/" + guid + ".mp3";
        story.publishDate = new Date(published);
        story.flags = 1;
        return story;
    }

    @Test
    public void storySavedIsFoundWithItsShowAndUpdatedInPlace() throws Exception {
        // This show save is never awaited; the check on found.show.title reads it only after the
        // later awaited story save.
        new ShowDao(context).saveShow(show("show-1", "Morning", 1), new Saved<CpmShow>());
        StoryRepository stories = new StoryRepository(context);
        CpmStory story = story("story-1", "show-1", 1714561200000L);
        story.teaser = "It's new";
        stories.saveStory(story, new Saved<CpmStory>());
        // The 42000 passed here is read back below as playPosition.
        stories.updatePlayPosition("story-1", 42000L);
        Saved<CpmStory> saved = new Saved<>();
        stories.saveStory(story("story-2", "show-1", 1714561300000L), saved);
        // This is the only wait in the first half of the test; the earlier writes are read as done
        // after it.
        saved.get();

        CpmStory found = stories.findStory("story-1");
        assertEquals("It's new", found.teaser);
        assertEquals(1714561200000L, found.publishDate.getTime());
        assertEquals(42000L, found.playPosition);
        assertEquals("Morning", found.show.title);
        // The helper set flags to 1, so the 512 bit checked here was added when the story was
        // saved.
        assertTrue("inserted stories are pending", found.isFlagSet(512));
        // story-2 is published 100000 ms after story-1 and the show's stories come newest first.
        assertEquals(Arrays.asList("story-2", "story-1"), guids(stories.getShowStories("show-1")));

        Saved<CpmStory> again = new Saved<>();
        found.title = "Renamed";
        // Saving the row that was read back updates it: the count of flag-512 stories below stays
        // 2, so no second row was inserted.
        stories.saveStory(found, again);
        again.get();
        assertEquals("Renamed", stories.findStory("story-1").title);
        assertEquals(2, stories.getStoriesByFlags(512).size());
    }

    @Test
    public void showsAreListedByFlagAndTitleLetter() throws Exception {
        Saved<List<CpmShow>> saved = new Saved<>();
        // Flags are 3, 1 and 0; the show with 0 is left out of getAllShows.
        new ShowDao(context).saveShows(Arrays.asList(show("b", "Beta", 3), show("a", "alpha", 1), show("h", "Hidden", 0)), false, saved);
        saved.get();

        ShowDao shows = new ShowDao(context);
        assertEquals("Beta", shows.findShow("b").title);
        List<CpmShow> listed = shows.getAllShows();
        assertEquals(2, listed.size());
        // alpha sorts first although its title is lower-case, because its titleLetter was
        // upper-cased to "A", ahead of "B".
        assertEquals("alpha", listed.get(0).title);
        // Only flags 3 has bit 2 set (3 & 2 = 2, while 1 & 2 and 0 & 2 are 0), so one show
        // matches.
        assertEquals(1, shows.getShows(2).size());
    }

    @Test
    public void topicIsSavedWithItsStoriesLinked() throws Exception {
        CpmTopic topic = new CpmTopic();
        topic.topicGuid = "topic-1";
        topic.title = "Climate";
        topic.flags = 1;
        topic.stories = Arrays.asList(story("story-1", "show-1", 1000L), story("story-2", "show-1", 2000L));
        Saved<List<CpmTopic>> saved = new Saved<>();
        // Saving the topic also stores its two stories and links each of them to topic-1.
        new TopicRepository(context).saveTopics(Arrays.asList(topic), true, true, saved);
        saved.get();

        TopicRepository topics = new TopicRepository(context);
        assertEquals("Climate", topics.findTopic("topic-1").title);
        assertEquals(1, topics.getTopics(1).size());
        // The topic's link is found under relation type 2 and carries 2 as a relation flag.
        List<RelationModel> relations = new StoryListDao(context).getRelations(2, "story-2");
        assertEquals(1, relations.size());
        assertEquals("topic-1", relations.get(0).relationGuid);
        assertTrue(relations.get(0).hasRelationFlag(2));
    }

    @Test
    public void playlistIsFoundWithItsStoriesInOrder() throws Exception {
        CpmPlaylist playlist = new CpmPlaylist();
        playlist.guid = "list-1";
        playlist.title = "Editors' picks";
        playlist.stories = Arrays.asList(story("story-b", "show-1", 1000L), story("story-a", "show-1", 2000L));
        Saved<CpmPlaylist> saved = new Saved<>();
        new PlaylistDao(context).savePlaylist(playlist, saved);
        saved.get();

        CpmPlaylist found = new PlaylistDao(context).findPlaylist("list-1");
        assertEquals("Editors' picks", found.title);
        // Stories come back in the list's order, story-b then story-a, not in guid order.
        assertEquals(Arrays.asList("story-b", "story-a"), guids(found.stories));

        // Resaving with only story-a replaces the links, so story-b no longer belongs to the
        // playlist.
        playlist.stories = Arrays.asList(playlist.stories.get(1));
        Saved<CpmPlaylist> resaved = new Saved<>();
        new PlaylistDao(context).savePlaylist(playlist, resaved);
        resaved.get();
        assertEquals(Arrays.asList("story-a"), guids(new PlaylistDao(context).findPlaylist("list-1").stories));
    }

    @Test
    public void parsedPlaylistWithANullStoryIsSavedWithTheOthers() throws Exception {
        // The JSON stories array starts with null; the save still stores the remaining story and
        // links only story-a.
        CpmPlaylist playlist = LoganSquare.parse("{\"id\":\"list-1\",\"title\":\"Picks\",\"stories\":[null,"
                + "{\"id\":\"story-a\",\"show\":\"show-1\",\"audio\":[{\"path\":\"http://127.0.0.1/a.mp3\"}]}]}", CpmPlaylist.class);
        Saved<CpmPlaylist> saved = new Saved<>();
        new PlaylistDao(context).savePlaylist(playlist, saved);
        saved.get();

        assertEquals(Arrays.asList("story-a"), guids(new PlaylistDao(context).findPlaylist("list-1").stories));
    }

    @Test
    public void broadcastsAreReplacedAndFoundWithShowAndSegments() throws Exception {
        new ShowDao(context).saveShow(show("show-1", "Morning", 1), new Saved<CpmShow>());
        long now = System.currentTimeMillis();
        // b-1 starts an hour before now and b-2 an hour after, each with duration 3600.
        CpmBroadcast broadcast = broadcast("b-1", "show-1", now - 3600000L);
        CpmBroadcastSegment segment = new CpmBroadcastSegment();
        segment.guid = "seg-1";
        segment.title = "Headlines";
        segment.description = "http://127.0.0.1/seg.mp3";
        segment.offset = 90;
        broadcast.getSegments().add(segment);
        Saved<List<CpmBroadcast>> saved = new Saved<>();
        new BroadcastDao(context).saveBroadcasts(Arrays.asList(broadcast, broadcast("b-2", "show-1", now + 3600000L)), false, saved);
        saved.get();

        BroadcastDao broadcasts = new BroadcastDao(context);
        CpmBroadcast found = broadcasts.findByGuid("b-1", true);
        assertEquals("Morning", found.show.title);
        assertEquals(1, found.getSegments().size());
        // The segment offset of 90 comes back from getStart as 90 × 1000 = 90000.
        assertEquals(90000L, found.getSegments().get(0).getStart());
        // Of the two broadcasts one is returned as current, while both count as recent.
        assertEquals(1, broadcasts.getCurrent(false).size());
        assertEquals(2, broadcasts.getRecent(false).size());
    }

    @Test
    public void exploreItemsAreReplacedAndFilteredByType() throws Exception {
        ExploreDao explore = new ExploreDao(context);
        // This first save is replaced by the awaited one below: e-old is not among the three items
        // getByType(null) returns.
        explore.saveExplores(Arrays.asList(explore("e-old", "show", 0)), false, new Saved<List<CpmExplore>>());
        Saved<List<CpmExplore>> saved = new Saved<>();
        explore.saveExplores(Arrays.asList(explore("e-2", "show", 2), explore("e-1", "playlist", 1), explore("e-0", "show", 0)), false, saved);
        saved.get();

        List<CpmExplore> shows = explore.getByType("show");
        assertEquals(2, shows.size());
        // Of the two shows, e-0 with itemOrder 0 comes before e-2 with itemOrder 2.
        assertEquals("e-0", shows.get(0).guid);
        // A null type returns items of both types here, the two shows and the playlist.
        assertEquals(3, explore.getByType(null).size());
    }

    @Test
    public void missingRowsAreNull() {
        // Finders return null for an unknown guid, and getBoolean returns false for a setting that
        // was never stored.
        assertNull(new StoryRepository(context).findStory("none"));
        assertNull(new BroadcastDao(context).findByGuid("none", true));
        assertNull(new DownloadDao(context).findItem("none"));
        assertFalse(new SettingDao(context).getBoolean("none"));
    }

    @Test
    public void failedSaveRollsBackTheWholeTransaction() throws Exception {
        // A story with a null guid makes saveStories fail, and the valid story-1 saved in the same
        // call is rolled back with it.
        CpmStory noGuid = story(null, "show-1", 1000L);
        // The Saved of the failing save is never awaited; the later show save is awaited instead.
        new StoryRepository(context).saveStories(Arrays.asList(story("story-1", "show-1", 1000L), noGuid), false, null, new Saved<List<CpmStory>>());
        Saved<CpmShow> next = new Saved<>();
        new ShowDao(context).saveShow(show("show-1", "Morning", 1), next);
        next.get();

        assertNull(new StoryRepository(context).findStory("story-1"));
        // The show saved afterwards is stored, so later writes still run after the failed
        // transaction.
        assertNotNull(new ShowDao(context).findShow("show-1"));
    }

    /**
     * Explore item with only guid, type and display order set.
     */
    static CpmExplore explore(String guid, String type, int order) {
        CpmExplore explore = new CpmExplore();
        explore.guid = guid;
        explore.type = type;
        explore.itemOrder = order;
        return explore;
    }

    /**
     * Broadcast with a start time in epoch milliseconds and a duration of 3600.
     */
    static CpmBroadcast broadcast(String guid, String showGuid, long startTime) {
        CpmBroadcast broadcast = new CpmBroadcast();
        broadcast.guid = guid;
        broadcast.title = "Broadcast " + guid;
        broadcast.showGuid = showGuid;
        broadcast.startTime = startTime;
        broadcast.duration = 3600;
        return broadcast;
    }

    /**
     * Collects story guids in list order so lists of stories can be compared with assertEquals.
     */
    static List<String> guids(List<CpmStory> stories) {
        String[] guids = new String[stories.size()];
        for (int i = 0; i < guids.length; i++) {
            guids[i] = stories.get(i).storyGuid;
        }
        return Arrays.asList(guids);
    }
}
