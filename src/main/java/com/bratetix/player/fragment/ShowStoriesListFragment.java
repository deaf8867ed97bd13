/*
 * Lists the stories of one show, loaded by a StoryPageLoader keyed on the current showId, and
 * keeps one selected story by guid. setShowData switches shows: it clears the old selection,
 * empties the adapter and restarts the loader. showStories then wraps the results in a
 * PlayableQueue, creates or refills a StoryBusyAdapter, and selects the requested or first story.
 * It reports that story through onItemClick to selectionListener and passes the first show to
 * showListener. selectedGuid is shared by setShowData, onItemClick, the saved state and
 * showStories.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.StoryBusyAdapter;
import app.adapter.BaseStoryListAdapter;

import app.media.ItemActionListener;
import app.media.PlayButtonController;

import app.loader.LoaderType;
import app.loader.StoryPageLoader;

import app.model.PlayableQueue;
import app.model.Queue;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.activity.ShowActivity;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.wbez.app.R;

import java.util.List;

/**
 * BaseListFragment is given its adapter and list through getAdapterBase and getRecyclerView.
 */
public class ShowStoriesListFragment extends BaseListFragment<CpmStory, BaseStoryListAdapter.StoryViewHolder>
        implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        LoaderManager.LoaderCallbacks {
    private RecyclerView recyclerView;
    private StoryBusyAdapter adapter;
    private HeaderFooterAdapter.ItemClickListener<CpmStory> clickListener;
    private HeaderFooterAdapter.ItemClickListener<CpmStory> selectionListener;
    /**
     * Its getIndex value is the loader id used by both refreshStories and restartLoader.
     */
    private LoaderType listType = LoaderType.STORIES;
    private PlayButtonController playbackHelper;
    private ItemActionListener actionHelper;
    private ShowActivity.ShowListener showListener;
    /**
     * Passed only when the adapter is first created. A later load into an existing adapter does
     * not pass it again.
     */
    private boolean ascending;
    private String selectedGuid;
    private String showId;
    /**
     * Rebuilt from each loaded data set and given to the adapter. getStoryQueue exposes it.
     */
    private Queue storyQueue;
    /**
     * True only when setShowData received a non-empty guid. It gates the scroll to the selection
     * in showStories.
     */
    private boolean selectionRequested;


    @Override
    protected HeaderFooterAdapter getAdapterBase() {
        return getAdapter();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        showStories(loader, (List<CpmStory>) data);
    }

    public void setShowData(@NonNull String showId, @Nullable String selectedGuid, boolean ascending) {
        // Runs only for a different show id, so repeating the current id does not reload.
        if (this.showId == null || !this.showId.equals(showId)) {
            if (!TextUtils.isEmpty(this.showId)) {
                // Clears the previous show's selection and notifies selectionListener. This must
                // run before selectedGuid is assigned below, or the new guid would be wiped.
                onItemClick(null);

            }

            this.ascending = ascending;
            this.selectedGuid = selectedGuid;
            selectionRequested = !TextUtils.isEmpty(selectedGuid);
            this.showId = showId;

            if (adapter != null) {
                // Empties the list while the new show's stories load.
                adapter.setItems(null);
            }

            refreshStories();
        }
    }

    public void setClickListener(HeaderFooterAdapter.ItemClickListener<CpmStory> clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectionListener(HeaderFooterAdapter.ItemClickListener<CpmStory> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setShowListener(ShowActivity.ShowListener showListener) {
        this.showListener = showListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stories_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.storiesList);

        recyclerView.setHasFixedSize(false);
        recyclerView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // showStories hands these helpers to the adapter, so the data must arrive after the views
        // have been created.
        playbackHelper = new PlayButtonController(this, "Story");
        actionHelper = new ItemActionListener(this);

        return view;
    }

    protected BaseStoryListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            selectedGuid = savedInstanceState.getString("selectedGuid");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
    }


    @Override
    public void onDestroy() {

        if (adapter != null) {
            adapter.clearDisposables();
            adapter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedGuid", selectedGuid);
    }

    @Override
    public Loader<List<CpmStory>> onCreateLoader(int id, Bundle args) {

        // showId is read when the loader is created, which is why setShowData sets it before
        // calling refreshStories.
        return new StoryPageLoader(getActivity(), listType, "show", showId);
    }

    public void showStories(Loader<List<CpmStory>> loader, List<CpmStory> dataSet) {

        storyQueue = new PlayableQueue(dataSet, showId);

        // The first load creates the adapter. Later loads reuse it, replacing both the items and
        // the queue.
        if (adapter == null) {
            adapter = new StoryBusyAdapter(dataSet, actionHelper, playbackHelper, storyQueue,
                    ascending, clickListener, this);
            this.recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(dataSet);
            adapter.setQueue(storyQueue);
        }

        // hasSelection is fixed before onItemClick below overwrites selectedGuid.
        boolean hasSelection = !TextUtils.isEmpty(selectedGuid);
        int selectionPosition = adapter.firstItemPosition();

        if (hasSelection) {
            // A guid index below the first item position, such as a negative one, falls back to
            // the first item. For example, with the first item at 0 and the guid at 4, the result
            // is 4.
            selectionPosition = Math.max(selectionPosition, adapter.indexOfStoryId(selectedGuid));
        }

        adapter.setSelectedPosition(selectionPosition);
        CpmStory story = adapter.getSelectedStory();

        // Stores the selected story's guid, or null, and notifies selectionListener.
        onItemClick(story);

        if (story != null) {
            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

            if (!isTablet) {
                adapter.indexOfStoryId(story.getPlayableId());
            }
        }

        // The list scrolls only for a selection passed explicitly to setShowData, and the selected
        // row is placed at the top with zero offset.
        if (selectionRequested && hasSelection) {
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(selectionPosition, 0);
        }


        // The show taken from the first story is reported, but only when a show exists.
        if (this.showListener != null) {
            CpmShow show = adapter.getFirstShow();

            if (show != null) {
                this.showListener.onShowChosen(show);
            }
        }
    }

    public Queue getStoryQueue() {
        return this.storyQueue;
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // The cast relies on every loader here being a StoryPageLoader, which onCreateLoader
        // ensures.
        StoryPageLoader storyLoader = (StoryPageLoader) loader;
        // The loader is passed back to restartSync before its data is released.
        storyLoader.restartSync();

        this.recyclerView.setAdapter(null);

        if (adapter != null) {
            adapter.clearDisposables();
            adapter = null;
        }
    }

    @Override
    public void onItemClick(CpmStory story) {
        if (story != null) {
            selectedGuid = story.storyGuid;
        } else {
            selectedGuid = null;
        }

        if (this.selectionListener != null) {
            this.selectionListener.onItemClick(story);
        }
    }

    /**
     * Any existing loader under this id gets restartSync first. restartLoader then creates a new
     * loader through onCreateLoader with the current showId.
     */
    private void refreshStories() {
        LoaderManager lm = getLoaderManager();
        StoryPageLoader loader = (StoryPageLoader) lm.<List<CpmStory>>getLoader(listType.getIndex());

        if (loader != null) {
            loader.restartSync();
        }

        lm.restartLoader(listType.getIndex(), null, this);
    }
}
