/*
 * Walks the app's browse screens end to end with an ApiServerRule in place. Each test starts from
 * the home screen AppRun reaches, lets a screen record the intent it asks for, starts that
 * activity through open() and waits on what it shows. Waiting is done by AppRun.runUntil, which
 * steps the looper clock until texts, list contents or playback reports appear. The helpers at the
 * bottom can hold and release AsyncTask loads to imitate slow reads, store empty data, and send
 * the loader update broadcast that makes screens reload. Playback is observed through
 * PlaybackController's player state observable.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import apiserver.ApiServerRule;
import app.adapter.BroadcastListAdapter;
import app.adapter.BaseStoryListAdapter;
import app.data.BroadcastDao;
import app.data.ExploreDao;
import app.data.Saved;
import app.data.StoryRepository;
import app.loader.LoaderType;
import app.model.PlayableQueue;
import app.model.PlaybackController;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.DatePickerDateView;
import com.wbez.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    /**
     * JUnit runs the rule around every test, so it is in place before setUp reaches the home
     * screen.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Every test starts on MainActivity with the newsletter form dismissed.
        home = AppRun.home();
    }

    @After
    public void tearDown() {
        // The controller is one instance for the process, so playback started here must not carry
        // into the next test.
        PlaybackController.getInstance().closePlayer();
    }

    @Test
    public void showsListOpensAShowWhoseStoryOpens() throws Exception {
        // startShows only records an intent on home; open() takes that intent and starts the
        // activity.
        ShowsActivity.startShows(home, null, null, false);
        Activity shows = open();
        showsText(shows, "City Desk", "Lakeside Morning", "Night Lines");
        RecyclerView showList = (RecyclerView) shows.findViewById(R.id.recyclerlistView);
        // Tapping City Desk's more button must start the show screen with selectedShow set to
        // show-0002.
        rowWithText(showList, "City Desk").findViewById(R.id.moreButton).performClick();
        Intent showIntent = AppRun.nextScreen(shows);
        assertEquals("show-0002", showIntent.getStringExtra("selectedShow"));

        Activity show = AppRun.start(showIntent);
        showsText(show, "CITY DESK");
        // listsStories sorts the listed guids before comparing, so the expected guids are given in
        // sorted order.
        listsStories(show, R.id.ShowStoriesListFragment, "story-0001", "story-0002");
        storyRow(show, R.id.ShowStoriesListFragment, "story-0002").findViewById(R.id.moreButton).performClick();
        assertEquals("story-0002", AppRun.nextScreen(show).getStringExtra("storyGuid"));
    }

    @Test
    public void topicsListOpensATopicWhoseStoryOpens() throws Exception {
        TopicsActivity.start(home, null);
        Activity topics = open();
        showsText(topics, "ARTS", "TRANSPORTATION");
        // Topic rows are tapped as a whole rather than through a more button.
        rowWithText((RecyclerView) topics.findViewById(R.id.recyclerlistView), "ARTS").performClick();
        Intent topicIntent = AppRun.nextScreen(topics);
        assertEquals("topic-0002", topicIntent.getStringExtra("topicGuid"));

        // The topic screen is opened for topic-0001 directly, not from the topic-0002 intent
        // checked above.
        TopicActivity.start(home, "topic-0001");
        Activity topic = open();
        showsText(topic, "TRANSPORTATION");
        listsStories(topic, R.id.TopicStoriesListFragment, "story-0001", "story-0003");
        storyRow(topic, R.id.TopicStoriesListFragment, "story-0003").performClick();
        assertEquals("story-0003", AppRun.nextScreen(topic).getStringExtra("storyGuid"));
    }

    @Test
    public void storyShowsItsDetailsAndPlays() throws Exception {
        StoryActivity.startStory(home, "story-0001", null, true);
        Activity story = open();
        showsText(story, "New bike lanes open downtown", "City Desk");
        final List<String> played = new ArrayList<>();
        // Records every playable id reported as playing; the subscription is dropped once
        // story-0001 appears.
        Subscription playing = PlaybackController.getInstance().getPlayerStateObservable().subscribe(item -> {
            if (item != null && item.isPlaying()) {
                played.add(item.getPlayable().getPlayableId());
            }
        });
        story.findViewById(R.id.largePlayer).findViewById(R.id.playButton).performClick();
        AppRun.runUntil(() -> played.contains("story-0001"));
        playing.unsubscribe();
        // what a device's back key does: the screen slides out and then finishes
        story.finishAfterTransition();
        AppRun.run(Duration.ofMillis(400));
        assertTrue(story.isFinishing());
    }

    @Test
    public void storyOpenedFromAListKeepsItsQueueWhenRecreated() throws Exception {
        StoryRepository stories = new StoryRepository(home);
        // The queue named City Desk travels in the intent; the test checks that the story screen
        // still uses it after recreate.
        PlayableQueue queue = new PlayableQueue(Arrays.asList(stories.findStory("story-0001"), stories.findStory("story-0002")), "City Desk", true);
        StoryActivity.startStory(home, "story-0001", queue, true);
        // Built with setup() instead of AppRun.start so the ActivityController is kept and
        // recreate() can be called on it.
        ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class, AppRun.nextScreen(home)).setup();
        showsText(story.get(), "New bike lanes open downtown");

        story.recreate();
        showsText(story.get(), "New bike lanes open downtown");
        List<String> queues = new ArrayList<>();
        Subscription playing = recordQueuesPlaying("story-0001", queues);
        story.get().findViewById(R.id.largePlayer).findViewById(R.id.playButton).performClick();
        AppRun.runUntil(() -> !queues.isEmpty());
        playing.unsubscribe();
        // The first report of story-0001 playing must name the queue passed in before recreation.
        assertEquals("City Desk", queues.get(0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void showsScreenOnATabletPlaysTheStoryItIsAskedToPlay() throws Exception {
        List<String> queues = new ArrayList<>();
        Subscription playing = recordQueuesPlaying("story-0002", queues);
        ShowsActivity.startShows(home, "show-0002", "story-0002", true);
        open();
        AppRun.runUntil(() -> !queues.isEmpty());
        playing.unsubscribe();
    }

    @Test
    public void storyScreenFollowingPlaybackToABroadcastShowsOnlyItsText() throws Exception {
        StoryActivity.startStory(home, "story-0001", null, true);
        final Activity screen = open();
        showsText(screen, "New bike lanes open downtown");
        final List<String> played = new ArrayList<>();
        Subscription playing = PlaybackController.getInstance().getPlayerStateObservable().subscribe(item -> {
            if (item != null && item.getPlayable() != null) {
                played.add(item.getPlayable().getPlayableId());
            }
        });
        screen.findViewById(R.id.largePlayer).findViewById(R.id.playButton).performClick();
        AppRun.runUntil(() -> played.contains("story-0001"));
        playing.unsubscribe();
        // Playback is switched to broadcast bc-0004 from outside the screen; the story screen must
        // follow it and show the plain description view with the web view gone.
        PlaybackController.getInstance().playItem(new BroadcastDao(screen).findByGuid("bc-0004", true));
        AppRun.runUntil(() -> screen.findViewById(R.id.showDescriptionTextView).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.showDescriptionWebView).getVisibility());
    }

    @Test
    public void broadcastShowsTheChosenSegment() throws Exception {
        // Opens broadcast bc-0003 at segment seg-0002; that segment's title must be shown and the
        // add button hidden.
        StoryActivity.startBroadcast(home, "bc-0003", "seg-0002");
        Activity broadcast = open();
        showsText(broadcast, "The mayor on the budget");
        assertEquals(View.GONE, broadcast.findViewById(R.id.addButton).getVisibility());
    }

    @Test
    public void playlistListsItsStoriesAndOpensOne() throws Exception {
        PlaylistActivity.start(home, "playlist-0001");
        Activity playlist = open();
        showsText(playlist, "Weekend listening");
        listsStories(playlist, R.id.PlaylistFragment, "story-0002", "story-0004");
        storyRow(playlist, R.id.PlaylistFragment, "story-0004").performClick();
        assertEquals("story-0004", AppRun.nextScreen(playlist).getStringExtra("storyGuid"));
    }

    @Test
    public void scheduleStartsAtTheLiveRowAndMovesToThePickedDay() throws Exception {
        ScheduleActivity.start(home);
        Activity schedule = open();
        final RecyclerView list = (RecyclerView) schedule.findViewById(R.id.recyclerlistView);
        // Positions are read only after the list has an adapter and at least one row laid out.
        AppRun.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        final BroadcastListAdapter broadcasts = (BroadcastListAdapter) list.getAdapter();
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        List<String> guids = new ArrayList<>();
        for (CpmBroadcast broadcast : broadcasts.getItems()) {
            guids.add(broadcast.guid);
        }
        assertEquals(Arrays.asList("bc-0001", "bc-0002", "bc-0003", "bc-0004", "bc-0005", "bc-0006"), guids);
        // bc-0005 is the row on air; the list must open scrolled so its first visible row lies
        // past the top but not below the row before live, with the live row still in view.
        assertEquals("bc-0005", broadcasts.getItemAt(broadcasts.findLivePosition()).guid);
        int live = broadcasts.findLivePosition();
        assertTrue(layout.findFirstVisibleItemPosition() > 0 && layout.findFirstVisibleItemPosition() <= live - 1);
        assertTrue(layout.findLastVisibleItemPosition() >= live);

        // The day of the adapter's data item 1 is the day picked below; each day view whose day
        // time matches is clicked.
        final long yesterday = DateUtils.startOfDay(broadcasts.getDataItem(1).startTime);
        RecyclerView days = (RecyclerView) schedule.findViewById(R.id.datePickerList);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((DatePickerDateView) days.getChildAt(i)).getDayTime() == yesterday) {
                days.getChildAt(i).performClick();
            }
        }
        // Waits until the first visible row falls on the picked day; that row's more button must
        // then open the same broadcast.
        AppRun.runUntil(() -> DateUtils.startOfDay(broadcasts.getItemAt(layout.findFirstVisibleItemPosition()).startTime) == yesterday);
        CpmBroadcast top = broadcasts.getItemAt(layout.findFirstVisibleItemPosition());
        list.findViewHolderForAdapterPosition(layout.findFirstVisibleItemPosition()).itemView
                .findViewById(R.id.moreButton).performClick();
        assertEquals(top.guid, AppRun.nextScreen(schedule).getStringExtra("broadcastGuid"));
    }

    @Test
    public void schedulePickerTappedBeforeTheFirstLoadShowsTheListOnceLoaded() throws Exception {
        // Loads are held, every day in the picker is tapped before any data has arrived, then the
        // loads run; the list must still fill.
        List<Runnable> loads = holdLoads();
        ScheduleActivity.start(home);
        Activity schedule = open();
        tapEveryDay(schedule);
        releaseLoads(loads);
        final RecyclerView list = (RecyclerView) schedule.findViewById(R.id.recyclerlistView);
        AppRun.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    @Test
    public void scheduleLaysOutARefreshWithNoBroadcasts() throws Exception {
        ScheduleActivity.start(home);
        // Only checks that the schedule survives laying out a refresh with no broadcasts.
        Activity schedule = openEmptiedSchedule();
        assertFalse(schedule.isFinishing());
    }

    @Test
    public void scheduleWithNoBroadcastsMovesToAnotherDay() throws Exception {
        ScheduleActivity.start(home);
        Activity schedule = openEmptiedSchedule();
        RecyclerView days = (RecyclerView) schedule.findViewById(R.id.datePickerList);
        long today = DateUtils.startOfDay(System.currentTimeMillis());
        for (int i = 0; i < days.getChildCount(); i++) {
            // Taps the first day that is not today; the screen must still be running a second
            // later.
            if (((DatePickerDateView) days.getChildAt(i)).getDayTime() != today) {
                days.getChildAt(i).performClick();
                break;
            }
        }
        AppRun.run(Duration.ofSeconds(1));
        assertFalse(schedule.isFinishing());
    }

    @Test
    public void radioPickerTappedBeforeTheFirstLoadShowsTheShowsOnceLoaded() throws Exception {
        List<Runnable> loads = holdLoads();
        // MainActivity is started anew while loads are held, so its day picker is tapped before
        // any shows are loaded.
        Activity radio = AppRun.start(new Intent(home, MainActivity.class));
        tapEveryDay(radio);
        releaseLoads(loads);
        final RecyclerView shows = (RecyclerView) radio.findViewById(R.id.showPickerList);
        AppRun.runUntil(() -> shows.getAdapter() != null && shows.getChildCount() > 0);
    }

    @Test
    public void radioPageExploreRefreshedToNothingKeepsItsOneRow() throws Exception {
        // The ReplayerExplore fragment's root view must still hold one child after two empty
        // refreshes.
        Fragment embedded = home.getFragmentManager().findFragmentByTag("ReplayerExplore");
        ViewGroup rows = (ViewGroup) embedded.getView();
        Saved<List<CpmExplore>> saved = new Saved<>();
        // The empty explore list is stored, and its result taken, before any update is announced.
        new ExploreDao(home).saveExplores(new ArrayList<>(), true, saved);
        saved.get();
        // Announced twice with a second of clock after each; the child count is checked after
        // both.
        announceUpdate(LoaderType.EXPLORE);
        AppRun.run(Duration.ofSeconds(1));
        announceUpdate(LoaderType.EXPLORE);
        AppRun.run(Duration.ofSeconds(1));
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void unknownIdsShowEmptyScreens() throws Exception {
        // Three screens are opened for ids named no-such-..., each from the intent home records,
        // then given 2 s to load.
        StoryActivity.startStory(home, "no-such-story", null, true);
        Activity story = open();
        PlaylistActivity.start(home, "no-such-playlist");
        Activity playlist = open();
        TopicActivity.start(home, "no-such-topic");
        Activity topic = open();
        AppRun.run(Duration.ofSeconds(2));

        // Each screen must stay open with empty content: the story fragment hidden and both lists
        // without an adapter.
        assertFalse(story.findViewById(R.id.StoryFragment).isShown());
        assertNull(((RecyclerView) playlist.findViewById(R.id.PlaylistFragment)).getAdapter());
        assertNull(((RecyclerView) topic.findViewById(R.id.TopicStoriesListFragment)).getAdapter());
        assertFalse(playlist.isFinishing() || topic.isFinishing() || story.isFinishing());
    }

    /**
     * Adds the name of the player's queue each time it reports the story playing.
     */
    private static Subscription recordQueuesPlaying(String storyGuid, List<String> queues) {
        // Runs on every player state report; a report with no queue is recorded as null, so any
        // entry means the story played.
        return PlaybackController.getInstance().getPlayerStateObservable().subscribe(item -> {
            if (item != null && item.isPlaying() && item.matchesPlayableId(storyGuid)) {
                queues.add(item.getQueue() == null ? null : item.getQueue().getName());
            }
        });
    }

    /**
     * Opens the schedule, then refreshes it with an answer that lists no broadcasts, stored and
     * announced as the schedule's network loader does.
     */
    private Activity openEmptiedSchedule() throws Exception {
        Activity schedule = open();
        final RecyclerView list = (RecyclerView) schedule.findViewById(R.id.recyclerlistView);
        AppRun.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        Saved<List<CpmBroadcast>> saved = new Saved<>();
        // The empty list is stored before the announcement, so the schedule's reload finds no
        // broadcasts; the wait checks the adapter emptied, then one more second of layout runs.
        new BroadcastDao(schedule).saveBroadcasts(new ArrayList<>(), true, saved);
        saved.get();
        announceUpdate(LoaderType.SCHEDULE);
        AppRun.runUntil(() -> list.getAdapter().getItemCount() == 0);
        AppRun.run(Duration.ofSeconds(1));
        return schedule;
    }

    /**
     * What a network loader sends once it has stored its answer.
     */
    private static void announceUpdate(LoaderType type) {
        // Sent through LocalBroadcastManager with the loader's name from LoaderType as the
        // category.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("ACTION_UPDATE_LOADER").addCategory(type.getLoaderName()));
    }

    /**
     * Loaders' background reads wait until releaseLoads, as on a slow device.
     */
    private static List<Runnable> holdLoads() {
        List<Runnable> loads = new ArrayList<>();
        // From here on each AsyncTask run is added to the list instead of being executed, until
        // releaseLoads.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        return loads;
    }

    private static void releaseLoads(List<Runnable> loads) {
        // Restores the default executor first, then hands the held tasks to the thread pool in the
        // order they were held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    }

    private static void tapEveryDay(Activity activity) {
        RecyclerView days = (RecyclerView) activity.findViewById(R.id.datePickerList);
        List<View> dayViews = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            dayViews.add(days.getChildAt(i));
        }
        // Fails unless the picker has laid out more than one day.
        assertTrue(dayViews.size() > 1);
        // Collecting the views before clicking means a click that rebinds the picker cannot change
        // which views are walked.
        dayViews.forEach(View::performClick);
    }

    private Activity open() throws Exception {
        // Takes the intent home started last and starts that activity; each start call in the
        // tests is followed by this.
        return AppRun.start(AppRun.nextScreen(home));
    }

    private static void showsText(final Activity activity, final String... texts) throws Exception {
        // Waits until each given text appears among the window's shown text views, in any order.
        AppRun.runUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    private static void listsStories(Activity activity, int listId, String... storyGuids) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        final List<String> expected = Arrays.asList(storyGuids);
        // Rebuilds the listed guids on every poll, empty while there is no adapter, and compares
        // them sorted to the expected list.
        AppRun.runUntil(() -> {
            List<String> listed = new ArrayList<>();
            if (list.getAdapter() != null) {
                for (CpmStory story : ((BaseStoryListAdapter) list.getAdapter()).getItems()) {
                    listed.add(story.storyGuid);
                }
            }
            Collections.sort(listed);
            return listed.equals(expected);
        });
    }

    private static View storyRow(Activity activity, int listId, String storyGuid) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        int position = ((BaseStoryListAdapter) list.getAdapter()).indexOfStoryId(storyGuid);
        // Scrolls to the story's row and runs 100 ms so the row is laid out before its view holder
        // is read.
        list.scrollToPosition(position);
        AppRun.run(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first laid-out row whose shown texts include the given one; rows not
            // laid out are not searched.
            if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
