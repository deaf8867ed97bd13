/*
 * Checks that ScheduleCardView keeps its player container visible right after
 * scheduleHidePlayButton for a start time a minute in the past, and hides it once three minutes of
 * main-looper time have run.
 */
package com.bratetix.player.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.wbez.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCardViewTest {

    @Test
    public void justEndedBroadcastKeepsItsPlayButtonUntilTheAudioWaitIsOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleCardView card = new ScheduleCardView(activity);
        activity.setContentView(card);

        card.scheduleHidePlayButton(4, System.currentTimeMillis() - 60000);
        View player = card.findViewById(R.id.playerContainer);
        assertEquals(View.VISIBLE, player.getVisibility());

        // idleFor moves Robolectric's paused main-looper clock ahead and runs every message due in
        // that span, so a delayed hide runs here without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.INVISIBLE, player.getVisibility());
    }
}
