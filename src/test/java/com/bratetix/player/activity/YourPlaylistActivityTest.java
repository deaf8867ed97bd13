/*
 * Tests the personal playlist screen, using shows and stories written straight to the database.
 * Before each test, show-1 with story-1 is saved, and story notifications are synced until story-1
 * has flag bits 16 and 32. The tests then cover marking story-1 played through a segment near its
 * end, removing it in edit mode, and adding a story with the library button for a show with
 * different flags. The helpers build shows and stories, open the screen, and read the guids out of
 * a CheckableItemFragment once its adapter exists.
 */
package com.bratetix.player.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import app.data.Saved;
import app.data.SettingDao;
import app.data.ShowDao;
import app.data.StoryRepository;
import app.loaders.NetworkLoader;
import app.media.LibraryButtons;
import app.model.PlayableSegment;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.CheckableItemFragment;
import com.bratetix.player.service.PlaybackPositionTracker;
import com.bratetix.player.view.RoundButton;
import com.wbez.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YourPlaylistActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test gets its own repository built on
     * the application context.
     */
    private final StoryRepository stories = new StoryRepository(context);

    @Before
    public void followedShowGetsANewStory() throws Exception {
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        // The flags are bit combinations: 1 | 2 is 3 for the show, and 1 | 512 is 513 for the
        // story.
        saveShowWithStory("show-1", "Morning", 1 | 2, "story-1", 1 | 512);
        // Blocking on single() waits until the sync has emitted its one result; the wait below
        // then covers the flag write.
        NetworkLoader.syncStoryNotifications(context).toBlocking().single();
        AppRun.runUntil(() -> stories.findStory("story-1").isFlagSet(16 | 32));
    }

    @Test
    public void newStoryIsUnplayedUntilPlayedThenListedUnderItsShow() throws Exception {
        YourPlaylistActivity unplayedList = open();
        assertEquals(Arrays.asList("story-1"), guids(unplayedList, R.id.CheckableItemFragment));

        // The segment runs from 58000 to 60000 ms, ending at the story's endTime of 60000. Telling
        // the tracker about it must set bit 128 on story-1.
        new PlaybackPositionTracker(context).onSegmentChanged(new PlayableSegment(stories.findStory("story-1"), 58000, 60000));
        AppRun.runUntil(() -> stories.findStory("story-1").isFlagSet(128));

        YourPlaylistActivity activity = (YourPlaylistActivity) AppRun.start(intent());
        // Once story-1 is played, the screen must open on the All tab with the unplayed tab
        // disabled.
        AppRun.runUntil(() -> activity.findViewById(R.id.all).isSelected());
        assertFalse(activity.findViewById(R.id.unplayed).isEnabled());
        RecyclerView parents = (RecyclerView) activity.findFragment(R.id.PlaylistsShowsTopicsFragment).getView();
        AppRun.runUntil(() -> parents.getChildCount() > 0);
        assertTrue(AppRun.texts(parents).contains("Morning"));

        // Clicking the first parent row, the Morning show, must list story-1 in the secondary
        // fragment.
        parents.getChildAt(0).performClick();
        assertEquals(Arrays.asList("story-1"), guids(activity, R.id.secondaryCheckableItemFragment));
    }

    @Test
    public void storyRemovedInEditModeLeavesThePlaylist() throws Exception {
        YourPlaylistActivity activity = open();
        CheckableItemFragment list = activity.findFragment(R.id.CheckableItemFragment);
        // The result is discarded; this call only waits for the list adapter before edit mode
        // starts.
        guids(activity, R.id.CheckableItemFragment);

        activity.findViewById(R.id.edit).performClick();
        AppRun.runUntil(() -> list.getView().findViewById(R.id.checkbox).isShown());
        list.getView().findViewById(R.id.checkbox).performClick();
        assertTrue(list.getView().findViewById(R.id.remove).isEnabled());
        list.getView().findViewById(R.id.remove).performClick();
        // The remove button asks for confirmation, and its positive button performs the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Removal clears bit 16 on the stored story, after which the list adapter must be empty.
        AppRun.runUntil(() -> !stories.findStory("story-1").isFlagSet(16));
        assertEquals(0, list.getAdapter().getItems().size());
    }

    @Test
    public void storyAddedWithTheAddButtonIsUnplayedAndFoundUnderItsShowThoughNotFollowed() throws Exception {
        RoundButton add = new RoundButton(context);
        // The story is bound with parent type SHOW and guid show-2, whose show flags are only 1,
        // unlike 1 | 2 for show-1.
        LibraryButtons.bindStory(add, saveShowWithStory("show-2", "Garden Talk", 1, "story-2", 1), "SHOW", "show-2");
        add.performClick();
        AppRun.runUntil(() -> stories.findStory("story-2").isFlagSet(16));

        List<String> unplayed = guids(open(), R.id.CheckableItemFragment);
        // Sorting makes the check independent of the order in which the two unplayed stories are
        // listed.
        Collections.sort(unplayed);
        assertEquals(Arrays.asList("story-1", "story-2"), unplayed);
        // as the You ribbon opens it for that story once played: All, at its show
        YourPlaylistActivity all = (YourPlaylistActivity) AppRun.start(intent()
                .putExtra("parentGuid", "show-2").putExtra("storyGuid", "story-2").putExtra("unplayed", false));
        assertEquals(Arrays.asList("story-2"), guids(all, R.id.secondaryCheckableItemFragment));
    }

    /**
     * Saves the show, then a story that points at a fresh CpmShow with the same guid, and returns
     * the stored story from saved.get(). An empty title would make substring(0, 1) throw. endTime
     * is 60000 to match the played segment above.
     */
    private CpmStory saveShowWithStory(String showGuid, String title, int showFlags, String storyGuid, int storyFlags) throws Exception {
        CpmShow show = new CpmShow(showGuid);
        show.title = title;
        show.titleLetter = title.substring(0, 1);
        show.flags = showFlags;
        new ShowDao(context).saveShow(show, new Saved<CpmShow>());
        CpmStory story = new CpmStory();
        story.storyGuid = storyGuid;
        story.show = new CpmShow(showGuid);
        story.displayTitle = "New story";
        story.url = "http://127.0.0.1:1/" + storyGuid + ".mp3";
        story.publishDate = new Date();
        story.endTime = 60000;
        story.flags = storyFlags;
        Saved<CpmStory> saved = new Saved<>();
        stories.saveStory(story, saved);
        return saved.get();
    }

    private Intent intent() {
        return new Intent(context, YourPlaylistActivity.class);
    }

    private YourPlaylistActivity open() throws Exception {
        return (YourPlaylistActivity) AppRun.start(intent());
    }

    /**
     * Waits for the fragment's adapter, then maps each item to its guid. An item that is not a
     * ContentItem would throw ClassCastException.
     */
    private static List<String> guids(YourPlaylistActivity activity, int fragmentId) throws Exception {
        final CheckableItemFragment fragment = activity.findFragment(fragmentId);
        AppRun.runUntil(() -> fragment.getAdapter() != null);
        List<String> guids = new ArrayList<>();
        for (Object item : fragment.getAdapter().getItems()) {
            guids.add(((ContentItem) item).getGuid());
        }
        return guids;
    }
}
