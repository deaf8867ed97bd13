/*
 * Builds the "You" screen from four ribbons: an account ribbon set up once, and playlist,
 * downloads and recently played ribbons, each fed by its own loader. onCreateView computes the
 * cell width and ribbon height used by the adapters and ribbons, and onResume restarts all three
 * loaders, so every visit reloads. Each loader's callbacks drop the old adapter, build a new one
 * only for a non-empty result, and redraw their ribbon. A ribbon shows its list when an adapter
 * exists and an empty-state text otherwise. The playlist and downloads adapters hold subscriptions
 * that are disposed when they are replaced, when their loader resets, and in onDestroy.
 */
package com.bratetix.player.fragment;

import app.adapter.DownloadExploreAdapter;
import app.adapter.DownloadsAdapter;
import app.adapter.HeaderFooterAdapter;
import app.adapter.StoryAdapter;

import app.image.AppPreferences;
import app.image.ViewAnimations;

import app.loader.LoaderType;
import app.loader.SortedDownloadsLoader;
import loader.StoriesLoader;
import app.loader.UserItemsLoader;

import app.media.AccountActivityLauncher;
import app.media.PlaybackHelper;

import app.model.Playable;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.activity.DownloadsActivity;
import com.bratetix.player.activity.MainActivity;
import com.bratetix.player.activity.NewPlaylistActivity;
import com.bratetix.player.activity.RecentlyPlayedActivity;
import com.bratetix.player.activity.YourPlaylistActivity;
import com.bratetix.player.common.EmptyTextHelper;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.database.model.StoryEntry;
import com.bratetix.player.view.PlayAllButtonTextView;
import com.bratetix.player.view.RibbonContainer;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;

public class YouFragment extends BaseFragment
{
	/**
	 * Built in onCreateView and used for the playlist and downloads empty-state descriptions.
	 */
	private EmptyTextHelper emptyTextHelper;
	/**
	 * itemWidth sizes the cells. ribbonHeight is the cell width plus the teaser height, passed to
	 * the ribbons as the row size.
	 */
	private int itemWidth;
	private int ribbonHeight;

	/**
	 * A null adapter means the last result was empty or no result has arrived yet, and the
	 * show*Ribbon methods draw the empty state in that case.
	 */
	private DownloadExploreAdapter playlistAdapter;
	private DownloadsAdapter downloadsAdapter;
	private StoryAdapter recentlyPlayedAdapter;

	/**
	 * Opens the playlist at the tapped item. The cast assumes every playlist item is a StoryEntry,
	 * and the fourth argument is true when the item is unplayed or unfinished.
	 */
	private HeaderFooterAdapter.ItemClickListener<ContentItem> playlistClickListener = new HeaderFooterAdapter.ItemClickListener<ContentItem>()
	{
		@Override public void onItemClick(ContentItem item)
		{
			YourPlaylistActivity.openYourPlaylist(getActivity(), item.getSourceGuid(), item.getGuid(), ((StoryEntry) item).isUnplayed() || ((StoryEntry) item).isUnfinished(), false);
		}
	};
	/**
	 * Opens the downloads screen positioned at the tapped download's guid.
	 */
	private HeaderFooterAdapter.ItemClickListener<Download> downloadClickListener = new HeaderFooterAdapter.ItemClickListener<Download>()
	{
		@Override public void onItemClick(Download item)
		{
			DownloadsActivity.startDownloads(getActivity(), item.downloadGuid);
		}
	};
	private HeaderFooterAdapter.ItemClickListener<CpmStory> recentlyPlayedClickListener = new HeaderFooterAdapter.ItemClickListener<CpmStory>()
	{
		@Override public void onItemClick(CpmStory item)
		{
			RecentlyPlayedActivity.start(getActivity(), item);
		}
	};


	/**
	 * The playlist ribbon's loader callbacks, registered under the YOUR_PLAYLIST index in
	 * reloadAll.
	 */
	private LoaderManager.LoaderCallbacks<List<ContentItem>> playlistCallbacks = new LoaderManager.LoaderCallbacks<List<ContentItem>>()
	{
		@Override
		public void onLoadFinished(Loader<List<ContentItem>> loader, List<ContentItem> items)
		{
			showPlaylistItems(loader, items);
		}

		@Override
		public Loader<List<ContentItem>> onCreateLoader(int id, Bundle args)
		{
			return new UserItemsLoader(getActivity(), LoaderType.YOUR_PLAYLIST);
		}

		public void showPlaylistItems(final Loader<List<ContentItem>> loader, final List<ContentItem> items)
		{
			// The old adapter's subscriptions are disposed before it is dropped, so they do not
			// outlive it.
			if (playlistAdapter != null)
			{
				playlistAdapter.disposeSubscriptions();
				playlistAdapter = null;
			}
			// Both branches redraw. A null or empty result leaves the adapter null, so the ribbon
			// shows its build-playlist empty state.
			if (items != null && items.size() > 0)
			{
				playlistAdapter = new DownloadExploreAdapter(items, itemWidth, playlistClickListener);
				showPlaylistRibbon();
			}
			else
			{
				showPlaylistRibbon();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<ContentItem>> loader)
		{
			if (playlistAdapter != null)
			{
				playlistAdapter.disposeSubscriptions();
				playlistAdapter = null;
			}
		}
	};


	private LoaderManager.LoaderCallbacks<List<Download>> downloadsCallbacks = new LoaderManager.LoaderCallbacks<List<Download>>()
	{
		@Override
		public void onLoadFinished(Loader<List<Download>> loader, List<Download> items)
		{
			showDownloads(loader, items);
		}

		@Override
		public Loader<List<Download>> onCreateLoader(int id, Bundle args)
		{
			// The sort order is read from preferences when the loader is created; since reloadAll
			// recreates it on every resume, a changed sort applies on the next resume.
			return new SortedDownloadsLoader(getActivity(), LoaderType.YOUR_DOWNLOADS, AppPreferences.getDownloadSort(getActivity()));
		}

		public void showDownloads(final Loader<List<Download>> loader, final List<Download> items)
		{
			if (downloadsAdapter != null)
			{
				downloadsAdapter.disposeSubscriptions();
				downloadsAdapter = null;
			}
			if (items != null && items.size() > 0)
			{
				downloadsAdapter = new DownloadsAdapter(items, itemWidth, downloadClickListener);
				showDownloadsRibbon();
			}
			else
			{
				showDownloadsRibbon();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Download>> loader)
		{
			if (downloadsAdapter != null)
			{
				downloadsAdapter.disposeSubscriptions();
				downloadsAdapter = null;
			}
		}
	};


	private LoaderManager.LoaderCallbacks<List<CpmStory>> recentlyPlayedCallbacks = new LoaderManager.LoaderCallbacks<List<CpmStory>>()
	{
		@Override
		public void onLoadFinished(Loader<List<CpmStory>> loader, List<CpmStory> items)
		{
			showRecentlyPlayedItems(loader, items);
		}

		@Override
		public Loader<List<CpmStory>> onCreateLoader(int id, Bundle args)
		{
			return new StoriesLoader(getActivity(), LoaderType.RECENTLY_PLAYED);
		}

		public void showRecentlyPlayedItems(final Loader<List<CpmStory>> loader, final List<CpmStory> items)
		{
			// This adapter has no subscriptions disposed here; it is only dropped.
			if (recentlyPlayedAdapter != null)
			{
				recentlyPlayedAdapter = null;
			}
			if (items != null && items.size() > 0)
			{
				recentlyPlayedAdapter = new StoryAdapter(items, itemWidth, recentlyPlayedClickListener);
				showRecentlyPlayedRibbon();
			}
			else
			{
				showRecentlyPlayedRibbon();
			}
		}

		@Override
		public void onLoaderReset(Loader<List<CpmStory>> loader)
		{
			if (recentlyPlayedAdapter != null)
			{
				recentlyPlayedAdapter = null;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_you, container, false);
		MainActivity.setupPrivacyPolicyHelp(rootView);

		// Cell size, for example: if calculateColumnWidth returns 200 px and the teaser height is
		// 60 px, itemWidth is 200 and ribbonHeight is 260. Both must be set before any loader
		// result arrives, because the adapters and ribbons read them.
		int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.smallerMargin);
		int numCells = getResources().getInteger(R.integer.youExploreCellsPerRow);
		itemWidth = ViewAnimations.calculateColumnWidth(getActivity(), horizontalSpacing, numCells);
		ribbonHeight = itemWidth + getResources().getDimensionPixelSize(R.dimen.teaserheight);

		emptyTextHelper = new EmptyTextHelper(getResources());

		setupAccountRibbon(rootView);
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume triggers a fresh load of all three ribbons, so changes made on other
		// screens show up on return.
		reloadAll();
	}

	@Override
	public void onDestroy()
	{
		// Same disposal as in the loader callbacks, for adapters still held when the fragment goes
		// away.
		if (playlistAdapter != null)
		{
			playlistAdapter.disposeSubscriptions();
			playlistAdapter = null;
		}
		if (downloadsAdapter != null)
		{
			downloadsAdapter.disposeSubscriptions();
			downloadsAdapter = null;
		}
		if (recentlyPlayedAdapter != null)
		{
			recentlyPlayedAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * restartLoader replaces any loader with the same id and creates a new one from the callbacks,
	 * so each call starts a new load even if data is already present.
	 */
	public void reloadAll()
	{
		getLoaderManager().restartLoader(LoaderType.YOUR_PLAYLIST.getIndex(), null, playlistCallbacks);
		getLoaderManager().restartLoader(LoaderType.YOUR_DOWNLOADS.getIndex(), null, downloadsCallbacks);
		getLoaderManager().restartLoader(LoaderType.RECENTLY_PLAYED.getIndex(), null, recentlyPlayedCallbacks);
	}

	/**
	 * The account ribbon does not depend on any loader; its button starts the account flow from
	 * the root view's context.
	 */
	private void setupAccountRibbon(final View rootView)
	{
		final RibbonContainer view = (RibbonContainer) rootView.findViewById(R.id.pfsYourAccount);
		view.setLabel(R.string.pfsYourAccount)
				.setTitle(R.string.pfsYourAccountHeading)
				.setButtonText(R.string.pfsYourAccountButtonTitle)
				.setTextVisible(true)
				.setButtonVisible(true)
				.hideDescription()
				.setButtonClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						new AccountActivityLauncher(rootView.getContext()).launch();
					}
				});
	}

	private void showPlaylistRibbon()
	{
		// Uses getView(), so this must only run while the fragment's view exists, as it does when
		// called from onLoadFinished.
		RibbonContainer playlistView = (RibbonContainer) getView().findViewById(R.id.playList);
		playlistView.setLabel(R.string.yourPlaylist)
				.setTextVisible(false)
				.setButtonVisible(false);

		// A non-empty playlist gets counts, a chevron and a play-all button; otherwise the ribbon
		// switches to the build-playlist prompt.
		if (playlistAdapter != null && playlistAdapter.getItemCount() > 0)
		{
			final int unplayed = playlistAdapter.countUnplayed();
			final int unfinished = playlistAdapter.countUnfinished();

			// Play-all is active when any item is unplayed or unfinished. Otherwise the button
			// becomes a "see all" link.
			setupPlayAll(playlistView, unplayed > 0 || unfinished > 0);

			playlistView.showChevron()
					.setLabelClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The counts are captured when the ribbon is drawn, so the label link
							// reflects the last load, not later playback.
							boolean hasUnplayed = unplayed > 0 || unfinished > 0;
							YourPlaylistActivity.openYourPlaylist(getActivity(), null, null, hasUnplayed, false);
						}
					})
					.setAdapter(playlistAdapter, ribbonHeight)
					.setUnplayedCount(unplayed)
					.setNewCount(unfinished);

		}
		else
		{
			// Empty state: the list is hidden, the counts are zeroed, and a "get started" button
			// opens NewPlaylistActivity with a slide-in transition.
			playlistView.hideChevron()
					.setLabelClickListener(null)
					.hideRecyclerView()
					.setTitle(R.string.buildPlaylist)
					.setDescription(R.string.tapToSave, emptyTextHelper)
					.setTextVisible(true)
					.setButtonText(R.string.getStarted)
					.hidePlayAllButton()
					.setButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							startActivity(new Intent(getActivity(), NewPlaylistActivity.class));
							getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
						}
					})
					.setUnplayedCount(0)
					.setNewCount(0);
		}
	}

	/**
	 * Two modes: with unplayed or unfinished items, the button plays the playlist; otherwise it
	 * becomes a "see all" link with its icon hidden.
	 */
	private void setupPlayAll(final RibbonContainer playlistView, final boolean hasUnplayed)
	{
		playlistView.showPlayAllButton();
		PlayAllButtonTextView playAllButton = playlistView.getPlayAllButton();
		if (hasUnplayed)
		{
			playAllButton.setIconHidden(false);
			PlaybackHelper.bindPlayAll(playAllButton, "YourPlaylistPlayAll",
					new PlaybackHelper.StoriesLoader()
					{
						@Override
						public void load(Context context, PlaybackHelper.StoriesListener listener)
						{
							// The adapter may have been replaced with null by a reload before the
							// tap. Only items whose availability state equals 1 are passed on, and
							// then the playlist screen opens.
							if (playlistAdapter != null)
							{
								List items = new ArrayList<>();
								for (Playable c : playlistAdapter.getItems())
								{
									if (c.getAvailabilityState() == 1)
									{
										items.add(c);
									}
								}
								listener.onStories(items);
								YourPlaylistActivity.openYourPlaylist(getActivity(), null, null, true, false);
							}
						}
					}, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// track PlayAll button tap for user's playlist
							CPMApplication.getInstance().trackPlayAllSource("you");
						}
					});

			// Prepares the button for the same "YourPlaylistPlayAll" key given to bindPlayAll and
			// registers the subscription with addSubscription.
			addSubscription(PlaybackHelper.prepareGuid(playAllButton, "YourPlaylistPlayAll").subscribe());
		}
		else
		{
			// Nothing left to play, so the button just opens the playlist with the unplayed flag
			// false.
			playAllButton.setText(R.string.seeAll);
			playAllButton.setIconHidden(true);
			playAllButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					YourPlaylistActivity.openYourPlaylist(getActivity(), null, null, false, false);
				}
			});
		}
	}

	private void showDownloadsRibbon()
	{
		RibbonContainer downloadsView = (RibbonContainer) getView().findViewById(R.id.downloads);
		downloadsView.setLabel(R.string.capDownloads)
				.setTextVisible(false)
				.setButtonVisible(false)
				.setUnplayedCount(0)
				.setNewCount(0);

		// Downloads are tested only for null; since the adapter is built only for a non-empty
		// list, this matches the playlist's count check.
		if (downloadsAdapter != null)
		{
			downloadsView.showPlayAllButton();
			PlaybackHelper.bindPlayAll(downloadsView.getPlayAllButton(), "DownloadsPlayAll",
					new PlaybackHelper.StoriesLoader()
					{
						@Override
						public void load(Context context, PlaybackHelper.StoriesListener listener)
						{
							// Re-checked at tap time because a reload may have dropped the
							// adapter; as with the playlist, only items with availability state 1
							// are queued.
							if (downloadsAdapter != null)
							{
								List items = new ArrayList<>();
								for (Download d : downloadsAdapter.getItems())
								{
									if (d.getAvailabilityState() == 1)
									{
										items.add(d);
									}
								}
								listener.onStories(items);
							}
						}
					}, new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// track PlayAll button tap for user's downloads
							CPMApplication.getInstance().trackPlayAllSource("you");
						}
					});

			addSubscription(PlaybackHelper.prepareGuid(downloadsView.getPlayAllButton(), "DownloadsPlayAll").subscribe());

			downloadsView.showChevron()
					.setLabelClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							DownloadsActivity.startDownloads(getActivity(), null);
						}
					})
					.setAdapter(downloadsAdapter, ribbonHeight);

		}
		else
		{
			// Empty state for downloads: text only, with no action button and no play-all.
			downloadsView.hideRecyclerView()
					.hideChevron()
					.setLabelClickListener(null)
					.setTitle(R.string.noInternetNoProb)
					.setDescription(R.string.tapTheDownload, emptyTextHelper)
					.hidePlayAllButton()
					.setTextVisible(true)
					.setButtonVisible(false);

		}
	}

	private void showRecentlyPlayedRibbon()
	{
		RibbonContainer recentlyPlayedView = (RibbonContainer) getView().findViewById(R.id.recentlyPlayed);

		// The cell size is recomputed here with the same formula used for ribbonHeight in
		// onCreateView.
		EmptyTextHelper emptyHelper = new EmptyTextHelper(getResources());
		int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.smallerMargin);
		int numCells = getResources().getInteger(R.integer.youExploreCellsPerRow);
		int cellWidthPlusHeight = ViewAnimations.calculateColumnWidth(getActivity(), horizontalSpacing, numCells)
				+ getResources().getDimensionPixelSize(R.dimen.teaserheight);

		recentlyPlayedView.setLabel(R.string.recentlyPlayed)
				.setTextVisible(false)
				.setButtonVisible(false)
				.setUnplayedCount(0)
				.setNewCount(0);

		// A non-null adapter here always has items, because the callbacks create it only for a
		// non-empty result.
		if (recentlyPlayedAdapter != null)
		{
			recentlyPlayedView.showChevron()
					.setLabelClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							RecentlyPlayedActivity.start(getActivity(), null);
						}
					})
					.setAdapter(recentlyPlayedAdapter, cellWidthPlusHeight);

		}
		else
		{
			// Empty state for recently played: a "listen again" prompt with no button.
			recentlyPlayedView.hideRecyclerView()
					.hideChevron()
					.setLabelClickListener(null)
					.setTitle(R.string.listenAgain)
					.setDescription(R.string.onceYouBegin, emptyHelper)
					.hidePlayAllButton()
					.setTextVisible(true)
					.setButtonVisible(false);

		}
	}
}
