/*
 * Drives the PlaybackController singleton against a MediaPlayerService run under Robolectric, with
 * a MockWebServer serving each story's audio and the bumper and live-stream URLs held in the
 * settings preferences. setUp starts the server, writes those URLs, creates the service and
 * registers its binder so the controller's bind request reaches it. tearDown undoes this in
 * reverse order: close the player, drain the main looper, destroy the service, stop the server.
 * Tests move playback time on by idling the main looper's clock, and poll with await for states
 * reached on other threads.
 */
package app.model;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.data.BroadcastDao;
import app.data.Saved;
import app.data.StoryRepository;
import app.media.PlayButtonController;

import com.bratetix.player.PlayerService;
import com.bratetix.player.PlayerStateCallback;
import com.bratetix.player.common.PresenterContext;

import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.bratetix.player.view.RoundButton;
import com.wbez.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import static apiserver.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    /**
     * Guid the controller reports as playing while the livestream bumper plays, between the end of
     * a queue and the live broadcast.
     */
    private static final String BUMPER = "a21f0fb3-001b-4d14-9240-e225e931723c";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A process-wide instance, so tearDown closes it to keep one test's playback out of the next.
     */
    private PlaybackController controller;
    /**
     * Serves every audio URL; started in setUp and shut down last in tearDown, after the player
     * and service are gone.
     */
    private MockWebServer audio;
    /**
     * Created once per test; its binder is what the app's bindService call receives.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() throws Exception {
        controller = PlaybackController.getInstance();
        audio = new MockWebServer();
        // Answers by path: story-1, story-2 and the bumper get bodies whose lengths scale with 60,
        // 10 and 2 seconds, the live stream a chunked body, and any other path a 404, which the
        // unreachable-audio test relies on for story-3.
        audio.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/story-1.mp3":
                        return seconds(60);
                    case "/story-2.mp3":
                        return seconds(10);
                    case "/bumper.mp3":
                        return seconds(2);
                    case "/live.mp3":
                        // One-byte chunks, so the live stream is sent with no fixed length.
                        return new MockResponse().setChunkedBody("live", 1);
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        audio.start();
        // commit writes synchronously, so the bumper and live-stream URLs are in place before any
        // playback starts.
        context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).edit()
                .putString("urlLivestreamBumper", audio.url("/bumper.mp3").toString())
                .putString("urlLivestreamV2", audio.url("/live.mp3").toString())
                .commit();
        // Created but not started; the shadow below hands this binder to any bindService call for
        // the component.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // Closing and idling lets the player's teardown run on the main looper before the service
        // it uses is destroyed.
        controller.closePlayer();
        idle(0);
        service.destroy();
        idle(0);
        audio.shutdown();
    }

    @Test
    public void queuePlaysBothStoriesThenTheBumperThenTheLiveStream() throws Exception {
        // An on-air broadcast must exist so that, once the queue runs out, playback goes to the
        // bumper and then to live-1.
        liveBroadcast(context, "live-1", "On air");
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-1"), story("story-2")), "queue"));
        awaitPlaying("story-1");
        idle(4000);
        // The 1 s delta allows for playback starting a moment before or after the await returns.
        assertEquals(4000, controller.getQueueState().getPositionMs(), 1000);
        assertEquals(60000, controller.getQueueState().getDurationMs());
        assertTrue(controller.getPlayerState().getPlayerState().isNextEnabled());

        // 4 s plus 57 s puts the clock at 61 s, just past story-1's 60 s end.
        idle(57000);
        awaitPlaying("story-2");
        assertTrue(controller.getPlayerState().getPlayerState().isPreviousEnabled());
        // story-2 began as story-1 ended, at 60 s: at 71 s its 10 s are over and the 2 s bumper plays
        idle(10000);
        awaitPlaying(BUMPER);
        // 3 s covers the 2 s bumper, after which the live broadcast must be playing.
        idle(3000);
        awaitPlaying("live-1");
        assertTrue(controller.getPlayerState().getPlayable().isOnAir());
        assertFalse(controller.getPlayerState().getPlayerState().isJumpForwardEnabled());
    }

    @Test
    public void playButtonsLeaveThePlayingQueueAloneAndPlayTheirOwnItem() throws Exception {
        CpmBroadcast live = liveBroadcast(context, "live-1", "On air");
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-1"), story("story-2")), "queue"));
        awaitPlaying("story-1");
        // a broadcast card drawn while the queue plays binds a play button to the broadcast on air
        FrameLayout card = card(context, R.id.playButton, R.id.busy);
        final CompositeSubscription subscriptions = new CompositeSubscription();
        // PlayButtonController hands its subscriptions to the PresenterContext; the test keeps
        // them so it can unsubscribe at the end.
        new PlayButtonController(new PresenterContext() {
            @Override
            public void addSubscription(Subscription subscription) {
                subscriptions.add(subscription);
            }
        }).bindViews(card, R.id.playButton, R.id.busy).setPlayable(live, 1, false);

        // Seeking to 59 s of the 60 s story and idling 2 s moves the queue on to story-2, so the
        // tap below must switch away from the queue's current item to the broadcast.
        controller.seekToPosition(59000);
        idle(2000);
        awaitPlaying("story-2");
        card.findViewById(R.id.playButton).performClick();
        awaitPlaying("live-1");
        subscriptions.unsubscribe();
    }

    @Test
    public void aQueuePlayedFromABackgroundThreadIsPlayedOnTheMainThread() throws Exception {
        controller.pause();
        idle(0);
        final List<Thread> threads = new ArrayList<>();
        // Registers directly on the service's binder, so each onItemChanged it sends is recorded
        // with the thread that delivered it.
        PlayerService.Stub.asInterface(service.get().onBind(null)).registerPlayerStateCallback(new PlayerStateCallback.Stub() {
            @Override
            public void onItemChanged(QueueItem state) {
                threads.add(Thread.currentThread());
            }
        });
        // what PlayableQueue.loadQueue's subscriber does on its io thread
        final PlayableQueue queue = new PlayableQueue(Arrays.asList(story("story-1")), "queue");
        // A plain thread stands in for the io thread; joining it means the call has returned
        // before the wait for playback.
        Thread io = new Thread(new Runnable() {
            @Override
            public void run() {
                controller.playQueueFromStart(queue);
            }
        });
        io.start();
        io.join();
        awaitPlaying("story-1");
        // The expected list has the same size as the recorded one, so each entry must be the main
        // looper's thread.
        assertEquals(Collections.nCopies(threads.size(), Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void pauseResumeJumpsAndSeek() throws Exception {
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-1")), "queue"));
        awaitPlaying("story-1");
        // seekTo moves relative to the current position: +15 s from about 0 gives 15 s and −15 s
        // from there gives 0, while seekToPosition sets an absolute 30 s.
        controller.seekTo(15000);
        idle(0);
        assertEquals(15000, controller.getQueueState().getPositionMs(), 500);
        controller.seekTo(-15000);
        idle(0);
        assertEquals(0, controller.getQueueState().getPositionMs(), 500);
        controller.seekToPosition(30000);
        idle(0);
        assertEquals(30000, controller.getQueueState().getPositionMs(), 500);

        // Five seconds of clock while paused must not move the position; after resuming and 2 s
        // more it reads about 32 s (30 + 2).
        controller.pause();
        idle(5000);
        assertTrue(controller.isPaused("story-1"));

        controller.resume();
        awaitPlaying("story-1");
        idle(2000);
        assertEquals(32000, controller.getQueueState().getPositionMs(), 1000);
    }

    @Test
    public void notificationShowsTheStoryAndItsButtonsControlPlayback() throws Exception {
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-1")), "queue"));
        awaitPlaying("story-1");
        idle(1000);

        // The title comes from the show title and the text from the story's displayTitle, both set
        // in story().
        Notification notification = notification();
        assertEquals("Morning", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Story story-1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing fast-forward about 1 s into the story lands near 16 s, a 15 s jump.
        action(notification, R.string.ffwd).actionIntent.send();
        idle(0);
        assertEquals(16000, controller.getQueueState().getPositionMs(), 1000);

        // Pausing goes through the service, so the test polls for the paused state instead of
        // idling a fixed time.
        action(notification, R.string.pause).actionIntent.send();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.isPaused("story-1");
            }
        });
        // The notification is read again because after pausing it carries a play action in place
        // of pause.
        action(notification(), R.string.play).actionIntent.send();
        awaitPlaying("story-1");
    }

    @Test
    public void positionAndFinishedFlagAreSaved() throws Exception {
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-1")), "queue"));
        awaitPlaying("story-1");
        idle(6000);
        final StoryRepository stories = new StoryRepository(context);
        // Polls the repository until a position of at least 5 s of the 6 s played has been stored.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stories.findStory("story-1").playPosition >= 5000;
            }
        });
        // Flag 128 stays unset while the story is part-way through.
        assertFalse(stories.findStory("story-1").isFlagSet(128));

        // Seeks close to the 60 s end, then waits until the stored story has flag 128 set.
        controller.seekToPosition(58000);
        idle(1000);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stories.findStory("story-1").isFlagSet(128);
            }
        });
        // Playing also stores a last play date above zero.
        assertTrue(stories.findStory("story-1").lastPlayDate > 0);
    }

    @Test
    public void unreachableAudioIsReportedAndLeavesTheStoryPaused() throws Exception {
        // story-3 has no path in the dispatcher, so its request gets a 404; the wait ends when the
        // analytics log shows a player error carrying that code.
        controller.playQueueFromStart(new PlayableQueue(Arrays.asList(story("story-3")), "queue"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                    if (item.msg.startsWith("player_error_event") && item.msg.contains("Response code: 404")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // After the error the controller reports story-3 as paused.
        assertTrue(controller.isPaused("story-3"));
    }

    /**
     * Saves a broadcast that began ten minutes ago and runs an hour.
     */
    public static CpmBroadcast liveBroadcast(Context context, String guid, String title) throws Exception {
        CpmBroadcast live = new CpmBroadcast();
        live.guid = guid;
        live.title = title;
        // 600000 ms is ten minutes back and 3600 s is one hour, so the broadcast stays on air for
        // another 50 minutes.
        live.startTime = System.currentTimeMillis() - 600000;
        live.duration = 3600;
        Saved<CpmBroadcast> saved = new Saved<>();
        // The Saved holder receives the stored broadcast, which get returns to the caller.
        new BroadcastDao(context).saveBroadcast(live, false, saved);
        return saved.get();
    }

    /**
     * A list item's play button and busy view, as the play button presenters bind them.
     */
    public static FrameLayout card(Context context, int playId, int busyId) {
        FrameLayout card = new FrameLayout(context);
        RoundButton play = new RoundButton(context);
        play.setId(playId);
        View busy = new View(context);
        busy.setId(busyId);
        card.addView(play);
        card.addView(busy);
        return card;
    }

    /**
     * Builds and stores a story whose URL is the mock server path named after the guid, so story-1
     * and story-2 are served and any other guid gets a 404.
     */
    private CpmStory story(String guid) throws Exception {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow("show-1");
        story.show.title = "Morning";
        story.displayTitle = "Story " + guid;
        story.title = story.displayTitle;
        story.url = audio.url("/" + guid + ".mp3").toString();
        // endTime matches the served lengths: 60 s for story-1 and 10 s for every other guid.
        story.endTime = guid.equals("story-1") ? 60000 : 10000;
        story.flags = 1;
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(story, saved);
        return saved.get();
    }

    private static MockResponse seconds(int seconds) {
        // Zero-filled body of seconds × 16000 bytes; 60 gives 960000 bytes.
        return new MockResponse().setBody(new Buffer().write(new byte[seconds * 16000]));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification currently posted under the service's notification id.
        return shadowOf(manager).getNotification(4345082);
    }

    /**
     * Matches by the action's localized title and fails the test with that title when no action
     * has it.
     */
    private Notification.Action action(Notification notification, int title) {
        for (Notification.Action action : notification.actions) {
            if (context.getString(title).contentEquals(action.title)) {
                return action;
            }
        }
        throw new AssertionError("no action " + context.getString(title));
    }

    /**
     * Polls isPlaying through await, since playback starts only after network and service work
     * completes.
     */
    private void awaitPlaying(final String guid) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.isPlaying(guid);
            }
        });
    }

    /**
     * Advances the main looper's clock and runs every task due within that time; 0 runs only tasks
     * already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
