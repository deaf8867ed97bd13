/*
 * Tests cleanup that happens inside the database and the move of an old database file to the
 * current schema. The first two tests delete or replace parent rows without touching their
 * dependants in code, then check that related stories, downloads, relations and segments are gone.
 * The migration test builds a version-1 file by hand with raw SQL, runs
 * DatabaseTriggers.migrateDatabaseFile, reopens DBFlow and recreates the triggers, then reads the
 * moved rows through the DAOs.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.BroadcastDao;
import app.data.BroadcastSegmentDao;
import app.data.PlaylistDao;
import app.data.Saved;
import app.data.SettingDao;
import app.data.ShowDao;
import app.data.DownloadDao;
import app.data.StoryListDao;
import app.data.StoryRepository;
import app.data.TopicRepository;

import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTriggersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Minimal story with guid, show, URL and flags 1; the download test builds a second instance
     * for the same guid.
     */
    private static CpmStory story(String guid, String showGuid) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow(showGuid);
        story.url = "http://127.0.0.1/" + guid + ".mp3";
        story.flags = 1;
        return story;
    }

    @Test
    public void deletingAShowRemovesItsStoriesWithTheirRelationsAndDownloads() throws Exception {
        CpmShow show = new CpmShow("show-1");
        show.title = "Morning";
        show.titleLetter = "M";
        // The show and playlist saves are not awaited; the download save awaited below is the only
        // wait.
        new ShowDao(context).saveShow(show, new Saved<CpmShow>());
        CpmPlaylist playlist = new CpmPlaylist();
        playlist.guid = "list-1";
        playlist.title = "Picks";
        // s2 belongs to a show that is never saved, so deleting show-1 leaves s2 and its playlist
        // link in place.
        playlist.stories = Arrays.asList(story("s1", "show-1"), story("s2", "other"));
        new PlaylistDao(context).savePlaylist(playlist, new Saved<CpmPlaylist>());
        Download download = new Download();
        download.story = story("s1", "show-1");
        Saved<Download> saved = new Saved<>();
        new DownloadDao(context).saveItem(download, saved);
        saved.get();
        assertNotNull(new DownloadDao(context).findItem("s1"));

        // A plain DBFlow Delete, not a DAO call, removes the show; the removal of its story,
        // download and links checked next happens in the database itself.
        new Delete().from(CpmShow.class).where(Condition.column("guid").is("show-1")).queryClose();

        assertNull(new StoryRepository(context).findStory("s1"));
        assertNull(new DownloadDao(context).findItem("s1"));
        // Relation type 1 holds the playlist links; s1's link went with the story.
        assertTrue(new StoryListDao(context).getRelations(1, "s1").isEmpty());
        assertEquals(1, new StoryListDao(context).getRelations(1, "s2").size());

        // Deleting the playlist row removes its remaining link to s2.
        new PlaylistDao(context).findPlaylist("list-1").delete();
        assertTrue(new StoryListDao(context).getRelations(1, "s2").isEmpty());
    }

    @Test
    public void replacingBroadcastsRemovesTheSegmentsOfTheOldOnes() throws Exception {
        CpmBroadcast broadcast = new CpmBroadcast();
        broadcast.guid = "b-1";
        broadcast.title = "Morning";
        CpmBroadcastSegment segment = new CpmBroadcastSegment();
        segment.guid = "seg-1";
        segment.title = "Headlines";
        segment.description = "";
        broadcast.getSegments().add(segment);
        BroadcastDao broadcasts = new BroadcastDao(context);
        // The first save is not awaited; the replacing save with an empty list is awaited and
        // leaves no broadcasts.
        broadcasts.saveBroadcasts(Collections.singletonList(broadcast), false, new Saved<List<CpmBroadcast>>());
        Saved<List<CpmBroadcast>> replaced = new Saved<>();
        broadcasts.saveBroadcasts(Collections.<CpmBroadcast>emptyList(), false, replaced);
        replaced.get();

        // The segment of b-1 went with its broadcast, so no segments remain.
        assertTrue(new BroadcastSegmentDao(context).getSegments().isEmpty());
    }

    @Test
    public void databaseOfThePreviousVersionIsMigrated() {
        // The open DBFlow handle is closed and the file deleted so the hand-built old file takes
        // its place.
        FlowManager.getDatabase("databaseV2d").close();
        context.deleteDatabase("databaseV2d.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("databaseV2d"), null);
        // Tables in the old layout: shows and topics have no favoritedTime column and stories keep
        // the date as text in published.
        old.execSQL("CREATE TABLE `Cache`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `keyValue` TEXT NOT NULL, `value` TEXT)");
        old.execSQL("CREATE TABLE `Shows`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `guid` TEXT NOT NULL UNIQUE, `title` TEXT NOT NULL, `titleLetter` TEXT NOT NULL, `description` TEXT, `teaser` TEXT, `imageId` TEXT, `color` INTEGER, `flags` INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE `Stories`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `storyGuid` TEXT NOT NULL UNIQUE, `showGuid` TEXT, `title` TEXT, `displayTitle` TEXT, `longDescription` TEXT, `teaser` TEXT, `imageId` TEXT, `published` TEXT, `url` TEXT, `startTime` INTEGER NOT NULL DEFAULT 0, `endTime` INTEGER NOT NULL DEFAULT 0, `playPosition` INTEGER DEFAULT 0, `flags` INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE `Topics`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `topicGuid` TEXT NOT NULL UNIQUE, `title` TEXT NOT NULL, `imageId` TEXT, `storiesLoaded` INTEGER, `flags` INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE `Downloads`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `downloadGuid` TEXT, `storyGuid` TEXT NOT NULL UNIQUE, `storyParent` TEXT, `storyParentGuid` TEXT, `url` TEXT, `showFile` TEXT, `attempts` INTEGER NOT NULL DEFAULT 0, `flags` INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO `Cache`(`keyValue`, `value`) VALUES ('LAST_UPDATE', '1714561200000')");
        old.execSQL("INSERT INTO `Shows`(`guid`, `title`, `titleLetter`, `flags`) VALUES ('show-1', 'Morning', 'M', 3)");
        old.execSQL("INSERT INTO `Topics`(`topicGuid`, `title`, `flags`) VALUES ('topic-1', 'Climate', 1)");
        // s1 holds a timestamp string in published while s2 holds text that is not a date; after
        // migration s1 has a publishDate and s2's stays null.
        old.execSQL("INSERT INTO `Stories`(`storyGuid`, `showGuid`, `published`, `flags`) VALUES ('s1', 'show-1', '2024-05-01T11:00:00Z', 1)");
        old.execSQL("INSERT INTO `Stories`(`storyGuid`, `published`) VALUES ('s2', 'yesterday')");
        // Version 1 marks the file as the old schema; after migration the version read back is 2.
        old.setVersion(1);
        old.close();

        // Migration works on the file alone; DBFlow is then initialised again and the triggers
        // recreated, in that order, before any DAO reads.
        assertTrue(DatabaseTriggers.migrateDatabaseFile(context));
        FlowManager.init(new CpmDatabase(context));
        DatabaseTriggers.createTriggers();

        // The cached LAST_UPDATE value is not carried over as it was.
        assertEquals("", new SettingDao(context).getValue("LAST_UPDATE"));
        // The show with flags 3 and the topic with flags 1 both come back with a favoritedTime
        // set.
        assertTrue(new ShowDao(context).findShow("show-1").favoritedTime > 0);
        assertTrue(new TopicRepository(context).findTopic("topic-1").favoritedTime > 0);
        assertNotNull(new StoryRepository(context).findStory("s1").publishDate);
        assertNull(new StoryRepository(context).findStory("s2").publishDate);
        assertEquals(2, FlowManager.getDatabase("databaseV2d").getReadableDatabase().getVersion());
    }
}
