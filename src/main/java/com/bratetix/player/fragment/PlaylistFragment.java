/*
 * Loads one playlist through a PlaylistLoader and shows its stories in a vertical list. Nothing
 * loads until setPlaylistGuid stores the guid and restarts the loader, whose onCreateLoader reads
 * that guid. Each result becomes a PlayableQueue of the stories, tagged with the playlist guid,
 * which both the adapter and the story screen use. The first result builds the adapter, and later
 * ones refresh it in place.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.PlaylistStoriesAdapter;
import app.adapter.BaseStoryListAdapter;

import app.loader.LoaderType;
import app.loader.PlaylistLoader;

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
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.wbez.app.R;

/**
 * Lists the stories of one editors' playlist. A tap goes to the click listener when one is set,
 * otherwise it opens the story screen.
 */
public class PlaylistFragment extends BaseListFragment<CpmStory, BaseStoryListAdapter.StoryViewHolder>
        implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
        LoaderManager.LoaderCallbacks<CpmPlaylist> {
    private RecyclerView recyclerView;
    private PlaylistStoriesAdapter adapter;
    private HeaderFooterAdapter.ItemClickListener<CpmStory> itemClickListener;
    /**
     * Handed to the adapter only when the adapter is built, so it must be set before the first
     * load finishes to take effect.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmStory> itemOpenListener;
    private LoaderType loaderType = LoaderType.PLAYLIST;
    private PlayButtonController playbackHelper;
    private ItemActionListener actionHelper;
    private String playlistGuid;
    /**
     * The queue built from the last loaded playlist; null until a load finishes.
     */
    private Queue stories;

    public void setPlaylistGuid(String playlistGuid) {
        this.playlistGuid = playlistGuid;
        // restartLoader is used rather than initLoader, so a changed guid drops the earlier
        // loader's data and loads again. getLoaderManager needs the fragment to be attached.
        getLoaderManager().restartLoader(loaderType.getIndex(), null, this);
    }

    public void setItemClickListener(HeaderFooterAdapter.ItemClickListener<CpmStory> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemOpenListener(HeaderFooterAdapter.ItemClickListener<CpmStory> itemOpenListener) {
        this.itemOpenListener = itemOpenListener;
    }

    public Queue getStories() {
        return stories;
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDestroy() {
        // Disposes the adapter's subscriptions so they end with the fragment.
        if (adapter != null) {
            adapter.disposeSubscriptions();
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public Loader<CpmPlaylist> onCreateLoader(int id, Bundle args) {
        return new PlaylistLoader(getActivity(), loaderType, playlistGuid);
    }

    @Override
    public void onLoadFinished(Loader<CpmPlaylist> loader, CpmPlaylist playlist) {
        // A null playlist leaves the current rows and queue as they are.
        if (playlist == null) {
            return;
        }
        // The queue is replaced on every load, so taps after a reload play from the new list.
        stories = new PlayableQueue(playlist.stories, playlist.guid);
        if (adapter == null) {
            adapter = new PlaylistStoriesAdapter(playlist, playbackHelper, actionHelper, actionHelper, stories,
                    itemOpenListener, this, isPhone(), false);
            recyclerView.setAdapter(adapter);
        } else {
            // On later loads the same adapter gets the new playlist, its stories and the new
            // queue.
            adapter.setPlaylist(playlist);
            adapter.setItems(playlist.stories);
            adapter.setQueue(stories);
        }
    }

    @Override
    public void onLoaderReset(Loader<CpmPlaylist> loader) {
        // Detaches and disposes the adapter so the next load builds a fresh one.
        recyclerView.setAdapter(null);
        if (adapter != null) {
            adapter.disposeSubscriptions();
            adapter = null;
        }
    }

    @Override
    public void onItemClick(CpmStory story) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(story);
        } else if (story != null) {
            StoryActivity.startStory(getActivity(), story.storyGuid, stories, true);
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
