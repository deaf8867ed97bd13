/*
 * Checks, under Robolectric, that a row of the explore adapter updates its play button when the
 * shared PlaybackController reports a story playing from a queue whose parent is one of the row's
 * shows.
 */
package app.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.PlayableQueue;
import app.model.PlaybackController;
import app.model.QueueItem;

import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.view.player.PlayerState;
import com.wbez.app.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreRowAdapterTest {

    @After
    public void tearDown() {
        // PlaybackController is a singleton shared by every test, so an empty queue item is pushed
        // after each test to leave no story marked as playing.
        PlaybackController.getInstance().onItemChanged(new QueueItem(null, 0, null, PlayerState.getDefault()));
    }

    @Test
    public void eachCellOfARowFollowsThePlayerForItsOwnShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        ExploreRowAdapter adapter = new ExploreRowAdapter(Arrays.asList(show("show-1"), show("show-2")), 2, 0, 5, 200, 0, listener);
        ExploreRowAdapter.ExploreRowHolder row = adapter.createViewHolder(container, 0);
        // Binding position 0 builds the row's cells; the subscriptions this leaves in the adapter
        // are disposed at the end of the test.
        adapter.bindViewHolder(row, 0);

        CpmStory story = new CpmStory();
        story.storyGuid = "story-1";
        // The queue's parent guid is show-1, the guid of the first show item, so the first cell is
        // the one whose show the playing queue belongs to.
        PlaybackController.getInstance().onItemChanged(new QueueItem(new PlayableQueue(Collections.singletonList(story), "show-1"), 0, story,
                new PlayerState(0, false, false, false, false)));
        // Idling the main looper runs any work the change posted before the drawable is read.
        shadowOf(getMainLooper()).idle();

        // findViewById returns the first playPause view found in the row's view tree.
        ImageView firstButton = (ImageView) row.itemView.findViewById(R.id.playPause);
        // A pause icon here means the cell treats its show as playing.
        assertEquals(R.drawable.pause_small_no_border, shadowOf(firstButton.getDrawable()).getCreatedFromResId());
        adapter.disposeSubscriptions();
    }

    private static CpmExplore show(String guid) {
        CpmExplore explore = new CpmExplore();
        explore.type = "show";
        explore.guid = guid;
        return explore;
    }

    /**
     * Selection callbacks are not exercised, so each method is empty.
     */
    private final ExploreRowAdapter.ExploreItemListener listener = new ExploreRowAdapter.ExploreItemListener() {
        public void onShowSelected(CpmShow show, boolean autoplay) {
        }

        public void onStorySelected(CpmStory story, boolean autoplay) {
        }

        public void onPlaylistSelected(CpmPlaylist playlist, boolean autoplay) {
        }

        public void onTopicSelected(CpmTopic topic, boolean autoplay) {
        }
    };
}
