/*
 * Shows a list of topics, each paired with related on-demand items, loaded through the
 * LoaderManager, and selects one topic once each load finishes. onCreateView builds the list, fast
 * scroller and progress bar, and on phones also the play and item-action helpers.
 * onActivityCreated restores a saved position, installs a layout manager that shows or hides the
 * fast scroller, and starts the loader. Each result goes through onLoadFinished to showTopics,
 * which builds a new TopicAdapter and picks the selection: the saved position first, then the guid
 * from setSelectedGuid, then the adapter's first topic. Clicks go to the selection listener when
 * one is set, otherwise they open a TopicActivity.
 */
package com.bratetix.player.fragment;

import app.adapter.ExploreItem;
import app.adapter.HeaderFooterAdapter;
import app.adapter.TopicAdapter;

import app.loader.LoaderType;
import app.loader.TopicsWithRelatedLoader;

import app.media.ItemActionListener;
import app.media.PlayButtonController;

import decoration.ItemDecoration;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bratetix.player.activity.StoryActivity;
import com.bratetix.player.activity.TopicActivity;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.OnDemandItem;
import com.bratetix.player.view.FastScroller;
import com.wbez.app.R;

import java.util.List;

public class TopicListFragment
		extends BaseListFragment<ExploreItem, TopicAdapter.TopicViewHolder>
		implements TopicAdapter.OnTopicClickListener, LoaderManager.LoaderCallbacks<Pair<List<CpmTopic>, List<OnDemandItem>>>
{
	private RecyclerView recyclerView;
	private FastScroller fastScroller;
	private ProgressBar progressBar;
	private TopicAdapter adapter;
	/**
	 * When set, this listener gets user clicks and also the automatic selection made after each
	 * load; when null, clicks open TopicActivity and showTopics selects nothing.
	 */
	private TopicAdapter.OnTopicClickListener selectionListener;
	/**
	 * Kept here so adapters built later in showTopics get it too; setNarrow also pushes it to the
	 * current adapter.
	 */
	private boolean narrow;
	private ItemActionListener itemActionListener;
	private PlayButtonController playButtonController;
	/**
	 * Read from a boolean resource in onCreateView; on tablets the three helpers below stay null
	 * and are passed to TopicAdapter as null.
	 */
	private boolean isTablet;
	private HeaderFooterAdapter.ItemClickListener<ExploreItem> storyClickListener;

	private LoaderType contentType = LoaderType.TOPICS;
	/**
	 * -1 means no restored position. showTopics uses it once and resets it, so a later reload
	 * falls back to the guid lookup.
	 */
	private int selectedPosition = -1;
	private String selectedGuid;

	@Override
	protected HeaderFooterAdapter getAdapterBase()
	{
		return getAdapter();
	}

	@Override
	public void onLoadFinished(Loader<Pair<List<CpmTopic>, List<OnDemandItem>>> loader, Pair<List<CpmTopic>, List<OnDemandItem>> items)
	{
		showTopics(loader, items);
	}

	public void setSelectionListener(TopicAdapter.OnTopicClickListener selectionListener)
	{
		this.selectionListener = selectionListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_fast_scroller_recycle_view, container, false);

		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerlistView);
		// The list stays hidden and the progress bar visible until showTopics receives the first
		// result.
		recyclerView.setVisibility(View.GONE);
		recyclerView.addItemDecoration(new ItemDecoration(getActivity()));
		recyclerView.setHasFixedSize(false);
		recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
		final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
		// Turning off change animations makes item change notifications, such as a new selection,
		// rebind in place without the default cross-fade.
		if (itemAnimator instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		fastScroller = (FastScroller) v.findViewById(R.id.fastscroller);
		fastScroller.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.listBusy);
		progressBar.setVisibility(View.VISIBLE);
		isTablet = getResources().getBoolean(R.bool.is_tablet);
		// Phones only: these helpers give rows play and action controls, and story rows open
		// StoryActivity.
		if (!isTablet)
		{
			itemActionListener = new ItemActionListener(this);
			playButtonController = new PlayButtonController(this);
			storyClickListener = new HeaderFooterAdapter.ItemClickListener<ExploreItem>() {
				@Override
				public void onItemClick(ExploreItem item) {
					// Items without a story ignore the click.
					if (item.getStory() != null) {
						StoryActivity.startStory(getActivity(), item.getStory().storyGuid, null, true);
					}
				}
			};
		}

		return v;
	}

	@Override public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (adapter != null)
		{
			// The adapter's live selection is saved here, not the field, because showTopics has
			// already reset the field to -1.
			outState.putInt("selectedPosition", adapter.getSelectedPosition());
		}
	}

	public void setSelectedGuid(String selectedGuid)
	{
		this.selectedGuid = selectedGuid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
		{
			// A missing key gives -1, so state saved before the first load still leaves the choice
			// to the guid lookup in showTopics.
			selectedPosition = savedInstanceState.getInt("selectedPosition", -1);
		}

		// After each layout pass, an empty list (first visible -1) hides the scroller. With the
		// top row visible, the scroller shows only if rows remain off screen: rows 0..7 visible
		// gives 8, so 20 items show it and 8 hide it. Any other first position leaves the
		// scroller's visibility as it is.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
		{
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
			{
				super.onLayoutChildren(recycler, state);
				final int first = findFirstVisibleItemPosition();
				switch (first)
				{
					case -1:
						fastScroller.setVisibility(View.GONE);
						break;
					case 0:
						// this may be a match from top, or we may be exactly scrolled to top
						final int lastIndex = findLastVisibleItemPosition();
						final int numVisible = lastIndex - first + 1;
						final int count = recyclerView.getAdapter().getItemCount();

						fastScroller.setVisibility( count > numVisible ? View.VISIBLE : View.GONE);
						break;

				}
			}
		});
		fastScroller.setRecyclerView(recyclerView);
		fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

		// The loader id comes from the content type index; initLoader reuses an existing loader
		// with that id rather than creating another.
		getLoaderManager().initLoader(contentType.getIndex(), null, this);
	}

	public void setNarrow(boolean narrow)
	{
		this.narrow = narrow;
		if (adapter != null)
		{
			adapter.setNarrow(this.narrow);
			adapter.notifyDataSetChanged();
		}
	}

	@Override public Loader<Pair<List<CpmTopic>, List<OnDemandItem>>> onCreateLoader(int id, Bundle args)
	{
		// Tablets use the two-argument loader; phones pass the extra arguments 3 and true.
		if (getResources().getBoolean(R.bool.is_tablet))
		{
			return new TopicsWithRelatedLoader(getActivity(), contentType);
		}
		else
		{
			return new TopicsWithRelatedLoader(getActivity(), contentType, 3, true);
		}
	}

	public void showTopics(final Loader<Pair<List<CpmTopic>, List<OnDemandItem>>> loader,
			final Pair<List<CpmTopic>, List<OnDemandItem>> items)
	{
		progressBar.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		// Shown here unconditionally; the layout manager may hide it again on its next layout
		// pass.
		fastScroller.setVisibility(View.VISIBLE);
		// A fresh adapter is built for each result, from the topics (first) and the related items
		// (second).
		adapter = new TopicAdapter(items.first, items.second, !isTablet, itemActionListener, playButtonController, storyClickListener, this);
		adapter.setNarrow(narrow);
		recyclerView.setAdapter(adapter);

		// Order of choice: a restored position of 4 wins; with -1, the guid is looked up; if that
		// is still -1, the adapter's first topic is used.
		int selectIndex = selectedPosition;
		selectedPosition = -1;

		if (selectIndex == -1 && !TextUtils.isEmpty(selectedGuid))
		{
			selectIndex = adapter.indexOfTopicId(selectedGuid);
		}

		if (selectIndex == -1)
		{
			// fall back to the adapter's first topic
			selectIndex = adapter.firstItemPosition();
		}
		// The same index is used as the adapter position and as an index into the topic list, so
		// an index of 5 with 5 topics skips selection.
		if (selectionListener != null && items.first.size() > selectIndex)
		{
			adapter.setSelectedPosition(selectIndex);
			selectionListener.onTopicClick(items.first.get(selectIndex), selectIndex);
		}
	}

	@Override public void onLoaderReset(Loader<Pair<List<CpmTopic>, List<OnDemandItem>>> loader)
	{
		// With the field cleared, setNarrow and onSaveInstanceState skip the adapter until the
		// next load.
		recyclerView.setAdapter(null);
		this.adapter = null;
	}

	@Override public void onTopicClick(CpmTopic topic, int position)
	{
		if (selectionListener != null)
		{
			selectionListener.onTopicClick(topic, position);
		}
		else
		{
			TopicActivity.start(getActivity(), topic.topicGuid);
		}
	}

	protected TopicAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	protected RecyclerView getRecyclerView()
	{
		return recyclerView;
	}

	/**
	 * Derived from the same resource that decides which helpers onCreateView creates.
	 */
	@Override
	protected boolean isPhone()
	{
		return !isTablet;
	}
}
