/*
 * Shows the stories of one topic. start() passes the topic guid in the intent; onCreate reads it
 * and starts a LoaderManager loader that builds a TopicLoader for that guid. The loaded CpmTopic
 * is handed to the stories fragment and used, upper-cased, as the title. Story clicks open
 * StoryActivity with the fragment's story queue.
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;

import app.loader.LoaderType;
import app.loader.TopicLoader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.fragment.TopicStoriesListFragment;
import com.wbez.app.R;

import java.util.Locale;

/**
 * Shows the stories of a single topic
 */
public class TopicActivity extends BasePlayerActivity implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        LoaderManager.LoaderCallbacks {
    private TopicStoriesListFragment storiesFragment;
    private String topicGuid;
    private LoaderType listType = LoaderType.TOPICS;

    @Override
    public void onLoadFinished(android.content.Loader loader, Object data) {
        showTopic(loader, (CpmTopic) data);
    }

    /**
     * Launches the activity to show a topic
     */
    public static void start(Activity activity, @NonNull String topicGuid) {
        Intent intent = new Intent(activity, TopicActivity.class);
        // The topicGuid key must match the one read back in onCreate.
        intent.putExtra("topicGuid", topicGuid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The base onCreate may already have redirected to the splash screen, in which case
        // nothing here is set up.
        if (!isFinishing()){
            setContentView(R.layout.activity_topic);
            topicGuid = getIntent().getStringExtra("topicGuid");

            if (topicGuid == null) {
                throw new IllegalArgumentException("Topic guid cannot be null");
            }

            storiesFragment = findFragment(R.id.TopicStoriesListFragment);
            storiesFragment.setStoryListener(this);
            storiesFragment.setOpenListener(new HeaderFooterAdapter.ItemClickListener<CpmStory>() {
                @Override
                public void onItemClick(CpmStory story) {
                    StoryActivity.startStory(TopicActivity.this, story.storyGuid, storiesFragment.getStoryQueue(), true);
                }
            });

            // The loader id comes from listType, so initLoader reuses an existing loader with the
            // same id instead of starting a new load.
            getLoaderManager().initLoader(listType.getIndex(), null, this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Paired with the enter animation in start(): the screen leaves to the right.
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    public Loader<CpmTopic> onCreateLoader(int id, Bundle args) {
        return new TopicLoader(getApplication(), listType, topicGuid);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void showTopic(Loader<CpmTopic> loader, CpmTopic topic) {
        // A null result leaves the fragment and title unchanged.
        if (topic != null) {
            storiesFragment.setTopic(topic);
            setTitle(topic.title.toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    public void onItemClick(CpmStory story) {
        if (story != null){
            StoryActivity.startStory(this, story.storyGuid, storiesFragment.getStoryQueue(), true);
        }
    }
}
