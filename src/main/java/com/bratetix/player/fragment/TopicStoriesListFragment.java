/*
 * Shows the stories of one topic, loaded by a StoryPageLoader keyed on the topic's guid, and
 * tracks the selected story by guid. onCreateLoader reads topic.topicGuid, so the topic must be
 * stored before the loader is created; setTopic stores it and then restarts the loader. Each call
 * to setTopic clears the old selection and empties the adapter. showStories builds a PlayableQueue
 * from each result, creates or refills the adapter, and selects the saved story or the first one,
 * forwarding it as a click on tablets. Adapter subscriptions are disposed on destroy and on loader
 * reset.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.BaseStoryListAdapter;
import app.adapter.TopicStoryAdapter;

import app.loader.LoaderType;
import app.loader.StoryPageLoader;

import app.media.ItemActionListener;
import app.media.PlayButtonController;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.wbez.app.R;

import java.util.List;

public class TopicStoriesListFragment extends BaseListFragment<CpmStory, BaseStoryListAdapter.StoryViewHolder>
		implements HeaderFooterAdapter.ItemClickListener<CpmStory>,
		LoaderManager.LoaderCallbacks<List<CpmStory>>
{
	private LoaderType contentType = LoaderType.STORIES;
	/**
	 * The current topic. It supplies the loader's guid argument, the queue id and the adapter's
	 * topic.
	 */
	private CpmTopic topic;
	private RecyclerView recyclerView;

	private TopicStoryAdapter adapter;
	private HeaderFooterAdapter.ItemClickListener<CpmStory> storyListener;
	private HeaderFooterAdapter.ItemClickListener<CpmStory> openListener;
	/**
	 * Survives recreation through onSaveInstanceState. Null means no selection, and showStories
	 * then picks the first story.
	 */
	private String selectedGuid;

	private PlayButtonController playButtonController;
	private ItemActionListener storyActionListener;
	/**
	 * Rebuilt on every load and exposed by getStoryQueue; null before the first result.
	 */
	private Queue storyQueue;

	@Override
	protected HeaderFooterAdapter getAdapterBase()
	{
		return getAdapter();
	}

	@Override public void onLoadFinished(Loader<List<CpmStory>> loader, List<CpmStory> items)
	{
		showStories(loader, items);
	}

	public void setTopic(@NonNull CpmTopic topic)
	{
		// When the topic changes, a null click first clears selectedGuid and tells the story
		// listener nothing is selected. The first call skips this.
		if (this.topic != null)
		{
			onItemClick(null);
		}
		this.topic = topic;
		if (adapter != null)
		{
			adapter.setTopic(topic);
			// The adapter is kept but emptied, so old stories vanish until the new topic's result
			// arrives.
			adapter.setItems(null);
		}
		reloadStories();
	}

	public void setStoryListener(HeaderFooterAdapter.ItemClickListener<CpmStory> storyListener)
	{
		this.storyListener = storyListener;
	}

	public void setOpenListener(HeaderFooterAdapter.ItemClickListener<CpmStory> openListener)
	{
		this.openListener = openListener;
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_stories_list, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.storiesList);
		recyclerView.setHasFixedSize(false);
		recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
		final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
		if (itemAnimator instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		// Created once per view and handed to the adapter when showStories first builds it.
		playButtonController = new PlayButtonController(this, "Story");
		storyActionListener = new ItemActionListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			// The restored guid lets the next showStories reselect the same story.
			selectedGuid = savedInstanceState.getString("selectedGuid");
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
	}

	@Override
	public void onDestroy()
	{
		if (adapter != null)
		{
			// release subscriptions on controller
			adapter.disposeSubscriptions();
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("selectedGuid", selectedGuid);
	}

	@Override public Loader<List<CpmStory>> onCreateLoader(int id, Bundle args)
	{
		return new StoryPageLoader(getActivity(), contentType, "topic", topic.topicGuid);
	}


	public void showStories(final Loader<List<CpmStory>> loader, final List<CpmStory> items)
	{
		this.storyQueue = new PlayableQueue(items, topic.topicGuid);
		final boolean isTabletLayout = getResources().getBoolean(R.bool.is_tablet);

		// The first result creates and attaches the adapter; later results reuse it and replace
		// only its items and queue.
		if (adapter == null)
		{
			adapter = new TopicStoryAdapter(items, storyActionListener, playButtonController, topic, storyQueue, openListener, this, !isTabletLayout);
			recyclerView.setAdapter(adapter);
		}
		else
		{
			adapter.setItems(items);
			adapter.setQueue(storyQueue);
		}

		// With no saved guid, the first story is chosen: items [a, b, c] select a. An empty list
		// leaves the guid null and selects nothing.
		if (selectedGuid == null && !items.isEmpty())
		{
			selectedGuid = items.get(0).storyGuid;
		}
		if (selectedGuid != null)
		{
			int selectedPosition = adapter.indexOfStoryId(selectedGuid);
			// A guid not found in this result gives an index below 0, so nothing is highlighted
			// and selectedGuid is kept.
			if (selectedPosition >= 0)
			{
				adapter.setSelectedPosition(selectedPosition);
				// Only tablets forward the selection as a click, which records the guid and
				// notifies storyListener; phones only highlight the row.
				if (isTabletLayout)
				{
					onItemClick(adapter.getItemAt(selectedPosition));
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<CpmStory>> loader)
	{
		// The cast holds because onCreateLoader always returns a StoryPageLoader.
		StoryPageLoader pageLoader = (StoryPageLoader) loader;
		pageLoader.restartSync();

		recyclerView.setAdapter(null);
		if (adapter != null)
		{
			adapter.disposeSubscriptions();
			this.adapter = null;
		}
	}

	public Queue getStoryQueue()
	{
		return storyQueue;
	}

	/**
	 * Also called with null from setTopic to clear the selection, and the listener receives that
	 * null.
	 */
	public void onItemClick(CpmStory story)
	{
		if (story != null)
		{
			selectedGuid = story.storyGuid;
		}
		else
		{
			selectedGuid = null;
		}
		if (storyListener != null)
		{
			storyListener.onItemClick(story);
		}
	}

	protected TopicStoryAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	protected RecyclerView getRecyclerView()
	{
		return recyclerView;
	}

	/**
	 * Any existing loader gets restartSync first, then restartLoader replaces it with a new one
	 * built by onCreateLoader for the current topic.
	 */
	private void reloadStories() {
		LoaderManager loaderManager = getLoaderManager();
		Loader<List<CpmStory>> existing = loaderManager.getLoader(contentType.getIndex());
		if (existing != null)
		{
			((StoryPageLoader) existing).restartSync();
		}
		loaderManager.restartLoader(contentType.getIndex(), null, TopicStoriesListFragment.this);
	}
}
