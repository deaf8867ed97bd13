/*
 * Tests LargePlayerView's two update paths. updateProgress drives the seek bar and the position
 * and duration texts from a PlayableSegment, and updateState drives the show-skip and jump buttons
 * from a QueueItem's PlayerState. The null cases check what each path leaves behind when it has
 * nothing to show.
 */
package com.bratetix.player.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.model.PlayableSegment;
import app.model.QueueItem;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.CpmStory;
import com.wbez.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LargePlayerViewTest {

    private LargePlayerView player;

    /**
     * A new activity and view before every test, so no state from an earlier update carries over
     * into the next assertions.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new LargePlayerView(activity);
    }

    @Test
    public void showsTheSegmentPositionAndDuration() {
        // The segment is 65000 ms into 3600000 ms, and the seek bar's max and progress equal these
        // numbers. The texts are compared with DateUtils.formatTime output rather than fixed
        // strings.
        player.updateProgress(new PlayableSegment(new CpmStory(), 65000, 3600000));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertEquals(3600000, seekBar.getMax());
        assertEquals(65000, seekBar.getProgress());
        assertEquals(View.VISIBLE, player.findViewById(R.id.playbackTime).getVisibility());
        assertEquals(DateUtils.formatTime(65000), ((TextView) player.findViewById(R.id.position)).getText().toString());
        assertEquals(DateUtils.formatTime(3600000), ((TextView) player.findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void noSegmentHidesTheTimesAndLocksTheSeekBar() {
        // A segment is shown first, so the null call must undo a filled state: progress back to 0,
        // seek bar disabled, times invisible.
        player.updateProgress(new PlayableSegment(new CpmStory(), 65000, 3600000));
        player.updateProgress(null);

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        assertFalse(seekBar.isEnabled());
        assertEquals(0, seekBar.getProgress());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.playbackTime).getVisibility());
    }

    @Test
    public void playerStateSetsTheSkipAndJumpButtons() {
        // The five PlayerState arguments are checked only through the buttons they leave: previous
        // enabled, next gone and disabled, jump back disabled and jump forward enabled.
        player.updateState(new QueueItem(null, 0, new CpmStory(), new PlayerState(1, true, false, false, true)));

        assertEquals(View.GONE, player.findViewById(R.id.nextShowButton).getVisibility());
        assertTrue(player.findViewById(R.id.previousShowButton).isEnabled());
        assertFalse(player.findViewById(R.id.nextShowButton).isEnabled());
        assertFalse(player.findViewById(R.id.jumpBackButton).isEnabled());
        assertTrue(player.findViewById(R.id.jumpForwardButton).isEnabled());
    }

    @Test
    public void withoutAnItemOnlyJumpAlwaysActiveEnablesShowSkipping() {
        player.setJumpAlwaysActive(true);
        player.updateState(null);

        assertTrue(player.findViewById(R.id.previousShowButton).isEnabled());
        assertTrue(player.findViewById(R.id.nextShowButton).isEnabled());
        assertFalse(player.findViewById(R.id.jumpBackButton).isEnabled());
        assertFalse(player.findViewById(R.id.jumpForwardButton).isEnabled());
    }
}
