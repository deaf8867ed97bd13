/*
 * Lists topics and, on tablets, shows the chosen topic's stories and a story pane beside the list.
 * On tablets in portrait the list can be widened over the other panes with expand and contract
 * buttons; landscape uses the wide layout without them. Topic clicks reach onTopicClick, which
 * loads the topic into the stories fragment, and story clicks reach onItemClick, which shows the
 * story in the story fragment. On phones only the list fragment is looked up and no listeners are
 * set here.
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;
import app.adapter.TopicAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import app.image.ViewAnimations;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.fragment.TopicListFragment;
import com.bratetix.player.fragment.TopicStoriesListFragment;
import com.bratetix.player.view.ScreenSize;
import com.wbez.app.R;

import playback.tracking.AnalyticsTracker;

/**
 * Handles topic listing
 */
public class TopicsActivity extends BasePlayerActivity implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        TopicAdapter.OnTopicClickListener {
    private TopicListFragment topicListFragment;
    private TopicStoriesListFragment topicStoriesFragment;
    private StoryFragment storyFragment;
    /**
     * Guid of the topic last loaded into the stories fragment; starts null rather than taking the
     * intent extra.
     */
    private String selectedTopicGuid;

    /**
     * Launches this activity
     */
    public static void start(Activity activity, String selectedTopicGuid) {
        Intent intent = new Intent(activity, TopicsActivity.class);
        // The selectedTopic key is read in onCreate and given to the list as its initial
        // selection.
        intent.putExtra("selectedTopic", selectedTopicGuid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    /** Layout mode for topic grid */
    private ScreenSize layoutMode;
    private boolean expanded;
    private View expandContainer;
    /**
     * Width of expandContainer recorded by the last expand() and restored by contract().
     */
    private int collapsedWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips setup when the base onCreate has already redirected to the splash screen.
        if (!isFinishing()) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                setContentView(R.layout.activity_topics);

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutMode = ScreenSize.WIDE;
                } else {
                    layoutMode = ScreenSize.NARROW;
                    // Only the portrait tablet layout uses expandContainer and the expand and
                    // contract buttons.
                    expandContainer = findViewById(R.id.expandContainer);

                    findViewById(R.id.contract).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View ignored) {
                            contract();
                        }
                    });

                    findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expand();
                        }
                    });
                }

                topicListFragment = findFragment(R.id.TopicListFragment);
                topicListFragment.setSelectionListener(this);
                // The narrow format is on only in the narrow portrait layout, where the list is
                // collapsed.
                topicListFragment.setNarrow((layoutMode == ScreenSize.NARROW));

                topicStoriesFragment = findFragment(R.id.TopicStoriesListFragment);
                topicStoriesFragment.setStoryListener(this);

                storyFragment = findFragment(R.id.StoryFragment);
                storyFragment.setShowNameVisible(true, null);
            } else {
                setContentView(R.layout.activity_topics_phone);
                topicListFragment = findFragment(R.id.TopicListFragment);
            }

            setTitle(R.string.topics);
            topicListFragment.setSelectedGuid(getIntent().getStringExtra("selectedTopic"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Topics screen is tracked on every resume, including returns from other screens.
        CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.Topics);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    private void expand() {
        expanded = true;
        layoutMode = ScreenSize.WIDE;
        findViewById(R.id.expand).setVisibility(View.GONE);
        findViewById(R.id.contract).setVisibility(View.VISIBLE);
        // The width is recorded before animating so contract() can return to it: a 200 px
        // container grows to 800 px and later shrinks back to 200 px.
        collapsedWidth = expandContainer.getWidth();

        ViewAnimations.animateToWidth(expandContainer, collapsedWidth * 4);
        // A dark mask fades in to 0.6 alpha behind the widened list; contract() fades it back out.
        ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0f, 0.6f, ViewAnimations.animationDuration, null);

        if (topicListFragment != null) {
            topicListFragment.setNarrow(false);
        }
    }

    private void contract() {
        expanded = false;
        layoutMode = ScreenSize.NARROW;
        findViewById(R.id.expand).setVisibility(View.VISIBLE);
        findViewById(R.id.contract).setVisibility(View.GONE);
        ViewAnimations.animateToWidth(expandContainer, collapsedWidth);
        ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0.6f, 0f, ViewAnimations.animationDuration, null);

        if (topicListFragment != null) {
            topicListFragment.setNarrow(true);
        }
    }

    @Override
    public void onTopicClick(CpmTopic topic, int position) {
        // Tapping the already selected topic does nothing; a new one reloads the stories and, if
        // the list was widened, narrows it again.
        if (!topic.topicGuid.equals(selectedTopicGuid)) {
            selectedTopicGuid = topic.topicGuid;
            topicStoriesFragment.setTopic(topic);

            // Collapse the expanded topic list
            if (expanded) {
                contract();
            }
        }
    }

    @Override
    public void onItemClick(CpmStory story) {
        // Passes the string TOPIC and the selected topic guid along with the stories fragment's
        // current queue; the final flag is false.
        storyFragment.bindShowName(this, story);
        storyFragment.setStoryWithQueue(story, "TOPIC", selectedTopicGuid, topicStoriesFragment.getStoryQueue(), false);
    }
}
