/*
 * Tests the expand and collapse animations of ExpandableView on a ShowHideButtonsView that starts
 * GONE inside a wrap-content LinearLayout. The listener records each preview height frame and each
 * visibility report. The tests step the main looper to check where an expansion starts and ends,
 * and what a collapse does when it arrives partway through an expansion.
 */
package com.bratetix.player.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableViewTest {

    /**
     * Heights reported with preview set to true, in the order they arrive.
     */
    private final List<Integer> frames = new ArrayList<>();
    private final List<Integer> visibilities = new ArrayList<>();
    /**
     * Shared by both tests; onHeightChanged calls with preview set to false are not recorded.
     */
    private final ExpandableView.ExpandableListener listener = new ExpandableView.ExpandableListener() {
        @Override
        public void onVisibilityChanged(int visibility) {
            visibilities.add(visibility);
        }

        @Override
        public void onHeightChanged(boolean preview, int height) {
            if (preview) {
                frames.add(height);
            }
        }
    };
    private ShowHideButtonsView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        view = new ShowHideButtonsView(activity);
        // The view starts GONE, so an expansion is expected to begin from a height of 0.
        view.setVisibility(View.GONE);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void expandGrowsTheHeightFrameByFrameToTheContent() {
        view.expand(listener);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(frames.size() > 2);
        assertEquals(0, (int) frames.get(0));
        // The last animated frame must equal the height the view ends up laid out at.
        assertEquals(view.getHeight(), (int) frames.get(frames.size() - 1));
    }

    @Test
    public void collapseDuringExpandEndsCollapsedWithoutAnExpandEndReport() {
        view.expand(listener);
        for (int i = 0; i < 5; i++) {
            // Running five single looper tasks stops the expansion partway, before it ends.
            shadowOf(getMainLooper()).runOneTask();
        }
        view.collapse(listener);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, view.getVisibility());
        // The view ends GONE, while the last visibility reported to the listener is INVISIBLE.
        assertEquals(View.INVISIBLE, (int) visibilities.get(visibilities.size() - 1));
    }
}
