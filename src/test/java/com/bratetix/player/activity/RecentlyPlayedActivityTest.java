/*
 * Checks that the recently played screen lists only stories with a recorded play, with the latest
 * play first. Three stories are saved, but the tracker is told only about story-1 and then
 * story-3. The test then reads the story guids from the screen's list adapter and expects story-3
 * before story-1, with story-2 left out.
 */
package com.bratetix.player.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import app.adapter.StoryListAdapter;
import app.data.Saved;
import app.data.SettingDao;
import app.data.StoryRepository;
import app.model.QueueItem;

import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.receiver.DownloadReceiverTest;
import com.bratetix.player.service.PlaybackPositionTracker;
import com.bratetix.player.view.player.PlayerState;
import com.wbez.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastPlayedStoryComesFirst() throws Exception {
        // The LOAD_CMS_SHOWS setting is saved first, and loaded.get() ties the test to that save's
        // result before any story is stored.
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        final StoryRepository stories = new StoryRepository(context);
        PlaybackPositionTracker tracker = new PlaybackPositionTracker(context);
        for (String guid : Arrays.asList("story-1", "story-2", "story-3")) {
            Saved<CpmStory> saved = new Saved<>();
            stories.saveStory(DownloadReceiverTest.story(guid), saved);
            if (!guid.equals("story-2")) {
                tracker.onItemChanged(new QueueItem(null, 0, saved.get(), new PlayerState(0, false, false, false, false)));
                // Each story's play date must be written before the next story is played. The 5 ms
                // sleep keeps the two play dates apart, so their order is strict rather than tied.
                AppRun.runUntil(() -> stories.findStory(guid).lastPlayDate > 0);
                Thread.sleep(5);
            }
        }

        RecentlyPlayedActivity activity = (RecentlyPlayedActivity) AppRun.start(new Intent(context, RecentlyPlayedActivity.class));
        final RecyclerView list = (RecyclerView) activity.findFragment(R.id.RecentFragment).getView();
        // The adapter is attached after the screen starts, so the test waits for it before reading
        // the items.
        AppRun.runUntil(() -> list.getAdapter() != null);

        List<String> guids = new ArrayList<>();
        for (CpmStory story : ((StoryListAdapter) list.getAdapter()).getItems()) {
            guids.add(story.storyGuid);
        }
        // story-3 was played last, so it comes first; story-2 never got a play date and must not
        // be listed.
        assertEquals(Arrays.asList("story-3", "story-1"), guids);
    }
}
