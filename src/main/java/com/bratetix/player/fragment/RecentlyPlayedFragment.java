/*
 * Loads recently played stories through a StoriesLoader started when the activity is created,
 * shows them in a StoryListAdapter and keeps one of them selected. The selected guid comes from
 * saved state or the launching intent, is saved again with the instance state and is updated by
 * every onItemClick. After each load the selection is restored and scrolled to, and onItemClick
 * reports it to the click listener. The open listener starts StoryActivity with the queue from the
 * last load.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.StoryListAdapter;
import app.adapter.BaseStoryListAdapter;

import app.loader.LoaderType;
import loader.StoriesLoader;

import app.media.ItemActionListener;
import app.media.PlayButtonController;

import app.model.PlayableQueue;
import app.model.Queue;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.activity.StoryActivity;
import com.bratetix.player.database.model.CpmStory;
import com.wbez.app.R;

import java.util.List;

/**
 * Lists the stories played so far, the last played first. The selected story goes to the click
 * listener when one is set; the more button opens the story screen.
 */
public class RecentlyPlayedFragment extends BaseListFragment<CpmStory, BaseStoryListAdapter.StoryViewHolder>
        implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        LoaderManager.LoaderCallbacks<List<CpmStory>> {
    private RecyclerView recyclerView;
    private StoryListAdapter adapter;
    private HeaderFooterAdapter.ItemClickListener<CpmStory> clickListener;
    private LoaderType loaderType = LoaderType.RECENTLY_PLAYED;
    private PlayButtonController playbackHelper;
    private ItemActionListener actionHelper;
    private String selectedGuid;
    private Queue stories;

    /**
     * Opens the story screen with the queue as it is when tapped, i.e. from the last load.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmStory> openListener = new HeaderFooterAdapter.ItemClickListener<CpmStory>() {
        @Override
        public void onItemClick(CpmStory story) {
            StoryActivity.startStory(getActivity(), story.storyGuid, stories, true);
        }
    };

    public void setClickListener(HeaderFooterAdapter.ItemClickListener<CpmStory> clickListener) {
        this.clickListener = clickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.storiesList);
        recyclerView.setHasFixedSize(false);

        playbackHelper = new PlayButtonController(this, "Story");
        actionHelper = new ItemActionListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state wins over the intent extra, so after recreation the last pick is kept
            // rather than the one the screen was opened with.
            selectedGuid = savedInstanceState.getString("selectedGuid");
        } else {
            selectedGuid = getActivity().getIntent().getStringExtra("selectedGuid");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // initLoader reuses an existing loader for this id, so a recreated fragment gets the
        // earlier result without a new load.
        getLoaderManager().initLoader(loaderType.getIndex(), null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedGuid", selectedGuid);
    }

    @Override
    public Loader<List<CpmStory>> onCreateLoader(int id, Bundle args) {
        return new StoriesLoader(getActivity(), loaderType);
    }

    @Override
    public void onLoadFinished(Loader<List<CpmStory>> loader, List<CpmStory> data) {
        // The queue is named by the loader type and rebuilt on each load.
        stories = new PlayableQueue(data, loaderType.getLoaderName());
        if (adapter == null) {
            adapter = new StoryListAdapter(data, actionHelper, playbackHelper, isPhone(), openListener, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(data);
        }

        // Math.max keeps the selection at or after the first item. With firstItemPosition 0 and an
        // index of -1, row 0 is chosen; with an index of 4, row 4 is chosen.
        int position = Math.max(adapter.firstItemPosition(), adapter.indexOfStoryId(selectedGuid));
        adapter.setSelectedPosition(position);
        // Reporting the restored selection through onItemClick sets selectedGuid and tells the
        // click listener, as a tap would.
        onItemClick(adapter.getSelectedStory());
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onLoaderReset(Loader<List<CpmStory>> loader) {
        recyclerView.setAdapter(null);
        // Dropping the adapter makes the next load build a new one.
        adapter = null;
    }

    @Override
    public void onItemClick(CpmStory story) {
        selectedGuid = story != null ? story.storyGuid : null;
        if (clickListener != null) {
            clickListener.onItemClick(story);
        }
    }

    @Override
    protected HeaderFooterAdapter getAdapterBase() {
        return adapter;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
