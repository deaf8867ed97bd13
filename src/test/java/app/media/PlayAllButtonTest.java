/*
 * Robolectric tests of the PlaybackHelper button bindings, driven through a CardActions stub that
 * captures the click listener the helper installs. The first test stores a show with three
 * stories, one of which has no URL. It binds a stub PlayerService in place of MediaPlayerService
 * and checks the queue that reaches playQueueAt: its name is the show guid, and its items are the
 * playable stories, newest first. The second test removes the active network, binds an explore
 * card for a stored story and waits for an alert dialog after the click.
 */
package app.media;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.view.View;

import app.data.Saved;
import app.data.ShowDao;
import app.data.StoryRepository;
import app.model.Playable;
import app.model.PlayableHolder;
import app.model.QueueHolder;

import com.bratetix.player.PlayerService;
import com.bratetix.player.PlayerStateCallback;
import com.bratetix.player.QueueStateCallback;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.bratetix.player.view.CardActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static apiserver.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayAllButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the stub service's playQueueAt and polled by the first test; it stays null until the
     * click reaches the service.
     */
    private QueueHolder played;

    @Test
    public void playAllOfAShowQueuesItsPlayableStoriesNewestFirst() throws Exception {
        CpmShow show = new CpmShow("show-1");
        show.title = "Morning";
        show.titleLetter = "M";
        new ShowDao(context).saveShow(show, new Saved<CpmShow>());
        StoryRepository stories = new StoryRepository(context);
        // Publish times are 1000 for old, 2000 for silent and 3000 for new; silent has no URL, so
        // the story helper gives it flags 0.
        stories.saveStory(story("old", "http://127.0.0.1/old.mp3", 1000L), new Saved<CpmStory>());
        stories.saveStory(story("silent", null, 2000L), new Saved<CpmStory>());
        Saved<CpmStory> saved = new Saved<>();
        stories.saveStory(story("new", "http://127.0.0.1/new.mp3", 3000L), saved);
        // Only the last save result is read, before the service is bound and the button is
        // clicked.
        saved.get();
        // Robolectric hands this stub's binder to any bindService call for the MediaPlayerService
        // component, so the queue the helper sends is caught in played.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class), service);

        final View.OnClickListener[] button = new View.OnClickListener[1];
        // Subscribing runs the binding, which stores the button's listener in button[0] through
        // the card stub.
        PlaybackHelper.bindPlayAllButton(card(button), show).subscribe();
        // The listener is called directly with a plain View, with no layout involved.
        button[0].onClick(new View(context));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played != null;
            }
        });

        assertEquals("show-1", played.getQueue().getName());
        // The queue exposes its items only through its parcel form, so it is written out and read
        // back from position 0. Reading with readArrayList at that position assumes the item list
        // is the first value written.
        Parcel parcel = Parcel.obtain();
        played.getQueue().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        List<String> guids = new ArrayList<>();
        for (Object item : parcel.readArrayList(Playable.class.getClassLoader())) {
            guids.add(((Playable) item).getPlayableId());
        }
        // silent is left out because it has no URL, and new (3000) comes before old (1000).
        assertEquals(Arrays.asList("new", "old"), guids);
    }

    @Test
    public void playOnAStoryExploreCardWhileOfflineShowsTheOfflineDialog() throws Exception {
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(story("story-1", "http://127.0.0.1/story-1.mp3", 1000L), saved);
        saved.get();
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CpmExplore explore = new CpmExplore();
        explore.guid = "story-1";
        explore.type = "story";

        final View.OnClickListener[] button = new View.OnClickListener[1];
        PlaybackHelper.bindExplore(card(button), explore, null);
        // The click view gets an Activity context, because Android needs an Activity context to
        // show an AlertDialog.
        button[0].onClick(new View(Robolectric.setupActivity(Activity.class)));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    private static CpmStory story(String guid, String url, long published) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow("show-1");
        story.url = url;
        story.publishDate = new Date(published);
        // Only stories with a URL get flag 1; the others get 0.
        story.flags = url != null ? 1 : 0;
        return story;
    }

    /**
     * Every method of this stub is a no-op except playQueueAt, which records the queue.
     * getPlaybackState returns 0 and getCurrentPlayableHolder returns null.
     */
    private final PlayerService.Stub service = new PlayerService.Stub() {
        public void playQueue(QueueHolder queue) {
        }

        public void playQueueAt(QueueHolder queue, long position) {
            played = queue;
        }

        public void resume() {
        }

        public void pause() {
        }

        public void stop() {
        }

        public void seekTo(int offsetMs) {
        }

        public void seekToPosition(int positionMs) {
        }

        public void setRepeatMode(int repeatMode) {
        }

        public void skipToNext() {
        }

        public void skipToPrevious() {
        }

        public int getPlaybackState() {
            return 0;
        }

        public PlayableHolder getCurrentPlayableHolder() {
            return null;
        }

        public void registerQueueStateCallback(QueueStateCallback callback) {
        }

        public void registerPlayerStateCallback(PlayerStateCallback callback) {
        }

        public void unregisterPlayerStateCallback(PlayerStateCallback callback) {
        }
    };

    /**
     * A card whose click listener, as the helper sets it, lands in button[0].
     */
    private static CardActions card(final View.OnClickListener[] button) {
        return new CardActions() {
            // Only setOnClickListener does anything here; the display callbacks are ignored.
            public void showPlaying() {
            }

            public void showBuffering() {
            }

            public void reset() {
            }

            public void setOnClickListener(View.OnClickListener listener) {
                button[0] = listener;
            }
        };
    }
}
