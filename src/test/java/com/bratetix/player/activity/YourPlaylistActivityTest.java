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
import app.model.PlayableSegment;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.CheckableItemFragment;
import com.bratetix.player.service.PlaybackPositionTracker;
import com.wbez.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YourPlaylistActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StoryRepository stories = new StoryRepository(context);

    @Before
    public void followedShowGetsANewStory() throws Exception {
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        CpmShow show = new CpmShow("show-1");
        show.title = "Morning";
        show.titleLetter = "M";
        show.flags = 1 | 2;
        new ShowDao(context).saveShow(show, new Saved<CpmShow>());
        CpmStory story = new CpmStory();
        story.storyGuid = "story-1";
        story.show = new CpmShow("show-1");
        story.displayTitle = "New story";
        story.url = "http://127.0.0.1:1/story-1.mp3";
        story.publishDate = new Date();
        story.endTime = 60000;
        story.flags = 1 | 512;
        Saved<CpmStory> saved = new Saved<>();
        stories.saveStory(story, saved);
        saved.get();

        NetworkLoader.syncStoryNotifications(context).toBlocking().single();
        AppRun.runUntil(() -> stories.findStory("story-1").isFlagSet(16 | 32));
    }

    @Test
    public void newStoryIsUnplayedUntilPlayedThenListedUnderItsShow() throws Exception {
        YourPlaylistActivity unplayedList = open();
        assertEquals(Arrays.asList("story-1"), guids(unplayedList, R.id.CheckableItemFragment));

        new PlaybackPositionTracker(context).onSegmentChanged(new PlayableSegment(stories.findStory("story-1"), 58000, 60000));
        AppRun.runUntil(() -> stories.findStory("story-1").isFlagSet(128));

        YourPlaylistActivity activity = (YourPlaylistActivity) AppRun.start(intent());
        AppRun.runUntil(() -> activity.findViewById(R.id.all).isSelected());
        assertFalse(activity.findViewById(R.id.unplayed).isEnabled());
        RecyclerView parents = (RecyclerView) activity.findFragment(R.id.PlaylistsShowsTopicsFragment).getView();
        AppRun.runUntil(() -> parents.getChildCount() > 0);
        assertTrue(AppRun.texts(parents).contains("Morning"));

        parents.getChildAt(0).performClick();
        assertEquals(Arrays.asList("story-1"), guids(activity, R.id.secondaryCheckableItemFragment));
    }

    @Test
    public void storyRemovedInEditModeLeavesThePlaylist() throws Exception {
        YourPlaylistActivity activity = open();
        CheckableItemFragment list = activity.findFragment(R.id.CheckableItemFragment);
        guids(activity, R.id.CheckableItemFragment);

        activity.findViewById(R.id.edit).performClick();
        AppRun.runUntil(() -> list.getView().findViewById(R.id.checkbox).isShown());
        list.getView().findViewById(R.id.checkbox).performClick();
        assertTrue(list.getView().findViewById(R.id.remove).isEnabled());
        list.getView().findViewById(R.id.remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppRun.runUntil(() -> !stories.findStory("story-1").isFlagSet(16));
        assertEquals(0, list.getAdapter().getItems().size());
    }

    private Intent intent() {
        return new Intent(context, YourPlaylistActivity.class);
    }

    private YourPlaylistActivity open() throws Exception {
        return (YourPlaylistActivity) AppRun.start(intent());
    }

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
