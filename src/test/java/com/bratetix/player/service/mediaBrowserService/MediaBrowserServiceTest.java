/*
 * Tests MediaBrowserService as a car would use it: browsing the tree through onLoadChildren and
 * sending commands straight to its private session callback, which is read by reflection.
 * ShadowMediaPlayer stands in for playback. Each story URI is given media info with a 3000 ms
 * duration, and every created player is recorded so the newest one can be checked. Virtual time on
 * the main looper is advanced with idle. Some tests build the service alone; others first bind a
 * set-up CpmDataService through syncedService.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.LoadedChildren;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import apiserver.ApiServerRule;

import com.bratetix.player.service.CpmDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserServiceTest {

    // REPLAYER lists the broadcasts begun today: one that began a second before the server started is one at any hour but midnight's first second
    @Rule
    public ApiServerRule api = new ApiServerRule("\"broadcasts\": [", "\"broadcasts\": [{\"id\": \"bc-now\", "
            + "\"title\": \"Lakeside Morning\", \"show\": \"show-0001\", \"time\": \"now-1s\", \"duration\": 60, \"segments\": []},");

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void carListsLiveReplayerAndShowsAndPlaysOnToTheNextStory() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new MediaPlayer's shadow is recorded in creation order, so assertPlaying can check
        // the newest one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        MediaBrowserService service = Robolectric.buildService(MediaBrowserService.class).create().get();
        MediaBrowserService.SessionCallback session = field(service, "sessionCallback");
        // a car may ask to prepare as it connects, before anything is queued
        session.onPrepare();

        // Root children come in this order: live, replayer, then shows.
        assertEquals(Arrays.asList("LIVE", "REPLAYER", "SHOWS"), ids(load(service, "MEDIA_ROOT")));
        assertEquals(Arrays.asList("LIVE_WBEZ", "LIVE_VOCALO"), ids(load(service, "LIVE")));
        // The replayer listing is not empty because of the broadcast the rule adds to the server's
        // response.
        assertFalse(load(service, "REPLAYER").isEmpty());
        assertTrue(ids(load(service, "SHOWS")).contains("SHOW:show-0002"));
        List<MediaBrowserCompat.MediaItem> stories = load(service, "SHOW:show-0002");
        // At least two stories are needed so that playback can move on from the first to the
        // second.
        assertTrue(stories.size() >= 2);
        for (MediaBrowserCompat.MediaItem story : stories) {
            // MediaInfo(3000, 0) gives each story URI a 3000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, story.getDescription().getMediaUri()),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }

        session.onPlayFromMediaId(stories.get(0).getMediaId(), null);
        idle(1000);
        assertPlaying(players, stories.get(0).getDescription().getMediaUri());
        // After 1000 + 2500 = 3500 ms of virtual time, the first story's 3000 ms duration has
        // passed, so its completion must have started the next story on a new player.
        idle(2500);
        assertPlaying(players, stories.get(1).getDescription().getMediaUri());
    }

    @Test
    public void carRootRequestIsAnsweredWhenTheFirstSyncFails() throws Exception {
        // The server is stopped before the service is created, so its first sync fails.
        api.get().shutdown();
        MediaBrowserService service = Robolectric.buildService(MediaBrowserService.class).create().get();
        final LoadedChildren result = new LoadedChildren();
        service.onLoadChildren("MEDIA_ROOT", result);
        // The wait is on sent, because items stays null when the root request is answered after
        // the failed sync.
        ApiServerRule.await(() -> result.sent);

        assertNull(result.items);
    }

    @Test
    public void carListsAShowWithoutStoriesAsEmpty() throws Exception {
        MediaBrowserService service = syncedService();

        // An unknown show must be answered with an empty list; load would wait forever on a null
        // one.
        assertTrue(load(service, "SHOW:show-none").isEmpty());
    }

    @Test
    public void carPlayingAStoryMissingFromTheListingPlaysNothing() throws Exception {
        MediaBrowserService service = syncedService();
        load(service, "SHOW:show-0002");
        MediaBrowserService.SessionCallback session = field(service, "sessionCallback");
        session.onPlayFromMediaId("STORY:story-missing", null);

        // A story ID that is not in the loaded listing leaves the session without any playback
        // state.
        assertNull(state(service));
    }

    @Test
    public void carPlayingTheStoryAlreadyPlayingReportsPlaying() throws Exception {
        MediaBrowserService service = syncedService();
        MediaBrowserCompat.MediaItem story = load(service, "SHOW:show-0002").get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, story.getDescription().getMediaUri()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaBrowserService.SessionCallback session = field(service, "sessionCallback");
        session.onPlayFromMediaId(story.getMediaId(), null);
        idle(1000);
        // A second request for the story already playing is expected to leave the state at
        // STATE_PLAYING.
        session.onPlayFromMediaId(story.getMediaId(), null);

        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(service).getState());
    }

    @Test
    public void carRetryingAStoryThatFailedToLoadLoadsItAgain() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaBrowserService service = syncedService();
        MediaBrowserCompat.MediaItem story = load(service, "SHOW:show-0002").get(0);
        MediaBrowserService.SessionCallback session = field(service, "sessionCallback");
        session.onPlayFromMediaId(story.getMediaId(), null);
        // No media info is registered for this URI yet, so loading fails at once and the session
        // reports STATE_ERROR without any idling.
        assertEquals(PlaybackStateCompat.STATE_ERROR, state(service).getState());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, story.getDescription().getMediaUri()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // After the media info is registered, the same request must load the story again and start
        // a new player.
        session.onPlayFromMediaId(story.getMediaId(), null);
        idle(1000);

        assertPlaying(players, story.getDescription().getMediaUri());
    }

    // the story listings are synced through the data service, as on a device
    private MediaBrowserService syncedService() {
        CpmDataService data = Robolectric.setupService(CpmDataService.class);
        // The app's bind to CpmDataService is answered with this set-up instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CpmDataService.class), data.onBind(new Intent(context, CpmDataService.class)));
        // The browser is created only after the binding is registered, so it can reach the data
        // service as it starts.
        return Robolectric.buildService(MediaBrowserService.class).create().get();
    }

    // the car's commands reach the session callback; Robolectric routes no controller to it
    @SuppressWarnings("unchecked")
    private static <T> T field(MediaBrowserService service, String name) throws Exception {
        // getDeclaredField finds only fields declared on MediaBrowserService itself, not inherited
        // ones. setAccessible opens a private field for reading.
        Field field = MediaBrowserService.class.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException at
        // the caller's assignment.
        return (T) field.get(service);
    }

    private static PlaybackStateCompat state(MediaBrowserService service) throws Exception {
        // Reads the state through the session's own controller; the result is null if no playback
        // state was ever set.
        return MediaBrowserServiceTest.<MediaSessionCompat>field(service, "mediaSession").getController().getPlaybackState();
    }

    private static void assertPlaying(List<ShadowMediaPlayer> players, Uri uri) {
        // The newest player is checked, because moving to the next story or retrying creates a new
        // player.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The expected data source is built from the URI in the same way as when the media info
        // was registered, so the two compare equal.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), player.getDataSource());
    }

    private static List<MediaBrowserCompat.MediaItem> load(MediaBrowserService service, String parentId) throws Exception {
        final LoadedChildren result = new LoadedChildren();
        service.onLoadChildren(parentId, result);
        // Polls until items is non-null, so load fits only requests that are answered with a list.
        ApiServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.items != null;
            }
        });
        return result.items;
    }

    private static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock by the given time and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
