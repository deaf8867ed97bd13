/*
 * Lists recently played stories. start() adds the guid of an optional story as the "selectedGuid"
 * extra. When the layout has a story fragment, tapping an item shows that story there with queue
 * type "SHOW" and the story's show guid, and a null item hides the fragment. A screen view is
 * tracked on each resume.
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.RecentlyPlayedFragment;
import com.bratetix.player.fragment.StoryFragment;
import com.wbez.app.R;

import playback.tracking.AnalyticsTracker;

public class RecentlyPlayedActivity extends BasePlayerActivity {
    private StoryFragment storyFragment;

    /**
     * A null story starts the screen with no "selectedGuid" extra.
     */
    public static void start(Activity activity, CpmStory story) {
        final Intent intent = new Intent(activity, RecentlyPlayedActivity.class);
        if (story != null) {
            intent.putExtra("selectedGuid", story.storyGuid);
        }
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            setContentView(R.layout.activity_recent);
            storyFragment = findFragment(R.id.StoryFragment);

            setTitle(R.string.recentlyPlayed);

            RecentlyPlayedFragment recentlyPlayed = findFragment(R.id.RecentFragment);
            // The click listener is set only when the layout has a story fragment, so
            // storyFragment is non-null inside it.
            if (storyFragment != null){
                recentlyPlayed.setClickListener(new HeaderFooterAdapter.ItemClickListener<CpmStory>() {
                        @Override
                        public void onItemClick(CpmStory item) {
                            // A null item clears the selection by hiding the story pane instead of
                            // binding it.
                            if (item != null) {
                                storyFragment.bindShowName(RecentlyPlayedActivity.this, item);
                                storyFragment.setStory(item, "SHOW", item.getShowGuidOrNull(), false);
                            } else {
                                storyFragment.hide();
                            }
                        }
                    });
            }
        }
    }

    @Override
    protected void onResume() {
        // Tracking in onResume counts each return to the screen, not only its first creation.
        super.onResume();

        CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.Recent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }
}
