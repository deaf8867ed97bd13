/*
 * Shows the stories of one show. start() passes an optional show guid and story guid, leaving out
 * null or empty ones, plus a startPlaying flag, and onCreate reads all three back. The stories
 * fragment loads from setShowData. When it settles on a show, the show listener sets the title in
 * upper case, and tapping a story opens StoryActivity with the fragment's story queue. finish()
 * reverses the slide-in from start().
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;

import app.loader.LoaderType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.ShowStoriesListFragment;
import com.wbez.app.R;

import java.util.Locale;

public class ShowActivity extends BasePlayerActivity {
    private ShowStoriesListFragment showStoriesFragment;
    private LoaderType contentType = LoaderType.STORIES;

    private boolean startPlaying;
    private String selectedShow;
    private String selectedStory;

    public static void start(Activity activity, @Nullable String showGuid, @Nullable String storyGuid, boolean startPlaying) {
        final Intent intent = new Intent(activity, ShowActivity.class);
        // TextUtils.isEmpty is true for both null and "", so in both cases no extra is written and
        // getStringExtra returns null.
        if (!TextUtils.isEmpty(showGuid)) {
            intent.putExtra("selectedShow", showGuid);
        }

        if (!TextUtils.isEmpty(storyGuid)) {
            intent.putExtra("selectedStory", storyGuid);
        }
        // The flag is always written. If the extra is ever missing, onCreate reads it as false.
        intent.putExtra("startPlaying", startPlaying);
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            Intent intent = getIntent();
            selectedShow = intent.getStringExtra("selectedShow");
            selectedStory = intent.getStringExtra("selectedStory");
            startPlaying = intent.getBooleanExtra("startPlaying", false);

            setContentView(R.layout.activity_show);

            showStoriesFragment = findFragment(R.id.ShowStoriesListFragment);
            showStoriesFragment.setClickListener(new HeaderFooterAdapter.ItemClickListener<CpmStory>() {
                @Override
                public void onItemClick(CpmStory item) {
                    StoryActivity.startStory(ShowActivity.this, item.storyGuid,
                            showStoriesFragment.getStoryQueue(), false);
                }
            });

            showStoriesFragment.setShowListener(new ShowListener() {
                @Override
                public void onShowChosen(@NonNull CpmShow show) {
                    // The title is upper-cased in the default locale, so "Morning Shift" shows as
                    // "MORNING SHIFT".
                    setTitle(show.title.toUpperCase(Locale.getDefault()));
                }
            });

            showStoriesFragment.setShowData(selectedShow, selectedStory, true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    /**
     * Implemented by the activity and passed to the fragment, which calls it with the show it has
     * chosen.
     */
    public interface ShowListener {
        void onShowChosen(final CpmShow show);
    }
}
