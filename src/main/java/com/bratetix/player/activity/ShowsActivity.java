/*
 * Runs the A–Z show list. On tablets the layout holds three fragments. Picking a show loads its
 * stories into the stories list, and picking a story hands it, with the stories list's queue, to
 * the story fragment. In portrait the show-list pane can be widened over the others and narrowed
 * again. On phones only the show list is wired, and a click opens ShowActivity for that show;
 * startShows decides which of the two screens to launch, and a story the caller asked to play is
 * fetched by a StoryLoader and handed on in onStoryLoaded.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.adapter.HeaderFooterAdapter;
import app.image.ViewAnimations;
import app.loader.LoaderType;
import app.loader.StoryLoader;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.ShowListFragment;
import com.bratetix.player.fragment.ShowStoriesListFragment;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.view.ScreenSize;
import com.wbez.app.R;

import playback.tracking.AnalyticsTracker;

public class ShowsActivity extends BasePlayerActivity implements LoaderManager.LoaderCallbacks<CpmStory> {
	/**
	 * Pane that expand() and collapse() animate; it is set only in tablet portrait, the only mode
	 * that wires the buttons calling them.
	 */
	private View expandContainer;
	/**
	 * Show guid from the intent, used only to preselect a show in the list; selectedShowGuid
	 * instead tracks the show whose stories are loaded and stays null until the first show click.
	 */
	private String selectedShow;
	private String selectedShowGuid;
	/**
	 * Story guid from the intent; it is what the StoryLoader fetches and what the first picked
	 * show receives.
	 */
	private String selectedStory;
	private String selectedStoryGuid;
	private ShowListFragment showListFragment;
	private ShowStoriesListFragment showStoriesListFragment;
	private StoryFragment storyFragment;
	/**
	 * True between expand() and collapse(); a show click while this is set collapses the pane.
	 */
	private boolean expanded;
	private ScreenSize layoutMode;
	/**
	 * Pane width recorded by expand() so collapse() can animate back to it.
	 */
	private int collapsedWidth;
	/**
	 * Autoplay flag from the intent; onStoryLoaded passes it on and then clears it.
	 */
	private boolean startPlaying;
	private LoaderType contentType = LoaderType.STORIES;

	public static void startShows(Activity parent, @Nullable String selectedShowGuid, @Nullable String selectedStoryGuid, boolean shouldPlay) {
		boolean isTablet = parent.getResources().getBoolean(R.bool.is_tablet);
		// Tablets always open this screen, while phones open it only when neither guid is given.
		// For example, a phone call with a show guid goes to ShowActivity, and one with both guids
		// empty lands here on the plain list.
		if(isTablet || (TextUtils.isEmpty(selectedShowGuid) && TextUtils.isEmpty(selectedStoryGuid))) {
			Intent intent = new Intent(parent, ShowsActivity.class);
			if(!TextUtils.isEmpty(selectedShowGuid)) intent.putExtra("selectedShow", selectedShowGuid);
			if(!TextUtils.isEmpty(selectedStoryGuid)) intent.putExtra("selectedStory", selectedStoryGuid);
			intent.putExtra("startPlaying", shouldPlay);
			parent.startActivity(intent);
			// Slides in from the right; finish() pairs it with exit_to_right.
			parent.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
		} else {
			ShowActivity.start(parent, selectedShowGuid, selectedStoryGuid, shouldPlay);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is already finishing after super.onCreate, no layout, listener or
		// loader is set up.
		if(isFinishing()) return;

		//
		// Selected show id
		//
		Intent intent = getIntent();
		selectedShow = intent.getStringExtra("selectedShow");
		selectedStory = intent.getStringExtra("selectedStory");
		startPlaying = intent.getBooleanExtra("startPlaying", false);
		setContentView(R.layout.activity_shows);
		boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		if(isTablet) {

			// Landscape tablets show all panes at full width (WIDE); portrait starts NARROW and
			// wires the expand and contract buttons.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutMode = ScreenSize.WIDE;
			} else {
				layoutMode = ScreenSize.NARROW;
				expandContainer = findViewById(R.id.expandContainer);
				findViewById(R.id.contract).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						collapse();
					}
				});
				findViewById(R.id.expand).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						expand();
					}
				});
			}

			showListFragment = findFragment(R.id.ShowListFragment);
			showListFragment.setSelectionListener(new HeaderFooterAdapter.ItemClickListener<CpmShow>() {
				@Override
				public void onItemClick(CpmShow show) { // click listener
					// story from parent activity start
					String storyId = TextUtils.isEmpty(selectedShowGuid) ? selectedStory : null;
					// On the first pick selectedShowGuid is null and equals returns false, so the
					// stories always load then; show.guid must not be null here.
					if(!show.guid.equals(selectedShowGuid)) { // don't reload the list if it's the same show
						selectedShowGuid = show.guid;
						showStoriesListFragment.setShowData(selectedShowGuid, storyId, false);
						// Picking a show while the pane is widened narrows it back to its recorded
						// width.
						if(expanded) collapse();
					}
				}
			});
			showListFragment.selectShow(selectedShow);
			// The list starts narrow in portrait; expand() and collapse() switch it later.
			showListFragment.setNarrow(layoutMode == ScreenSize.NARROW);

			showStoriesListFragment = findFragment(R.id.ShowStoriesListFragment);
			showStoriesListFragment.setSelectionListener(new HeaderFooterAdapter.ItemClickListener<CpmStory >() {
				@Override
				public void onItemClick(CpmStory story) {
					selectedStoryGuid = story != null ? story.storyGuid : null;
					// storyFragment is assigned just below; this listener runs only on a click
					// after onCreate, so the field is set by then.
					storyFragment.setStoryWithQueue(story, "SHOW", selectedShowGuid, showStoriesListFragment.getStoryQueue(), false);
				}
			});
			storyFragment = findFragment(R.id.StoryFragment);
			storyFragment.setShowNameVisible(true, null);
			// A story asked to play is loaded on its own, and onStoryLoaded starts it.
			if(startPlaying && selectedStory != null) getLoaderManager().initLoader(contentType.getIndex(), null, this);
		} else {
			showListFragment = findFragment(R.id.ShowListFragment);
			showListFragment.selectShow(selectedShow);
			showListFragment.setClickListener(new HeaderFooterAdapter.ItemClickListener<CpmShow>() {
				@Override
				public void onItemClick(CpmShow show) {
					// open the show
					ShowActivity.start(ShowsActivity.this, show.getGuid(), null, false);
				}
			});
		}
		setTitle(R.string.showsAZ);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the Shows screen to analytics on every resume, not just the first.
		CPMApplication.getInstance().sendScreenItemTracking(AnalyticsTracker.ScreenItem.Shows);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.exit_to_right);
	}

	/**
	 * Records the current width, then animates to four times it, e.g. 200 px grows to 800 px.
	 * Meanwhile the dark mask fades from 0 to 0.6 alpha and the show list switches to its wide
	 * layout.
	 */
	private void expand() {
		expanded = true;
		layoutMode = ScreenSize.WIDE;
		findViewById(R.id.expand).setVisibility(View.GONE);
		findViewById(R.id.contract).setVisibility(View.VISIBLE);

		collapsedWidth = expandContainer.getWidth();
		ViewAnimations.animateToWidth(expandContainer, collapsedWidth * 4);
		ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0, 0.6f, ViewAnimations.animationDuration, null);

		if(showListFragment != null) showListFragment.setNarrow(false);
	}

	/**
	 * Reverses expand(): animates back to the width expand() recorded and fades the mask from 0.6
	 * to 0.
	 */
	private void collapse() {
		expanded = false;
		layoutMode = ScreenSize.NARROW;
		findViewById(R.id.expand).setVisibility(View.VISIBLE);
		findViewById(R.id.contract).setVisibility(View.GONE);

		ViewAnimations.animateToWidth(expandContainer, collapsedWidth);
		ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0.6f, 0, ViewAnimations.animationDuration, null);
		if(showListFragment != null) showListFragment.setNarrow(true);
	}

	@Override
	public Loader<CpmStory> onCreateLoader(int id, Bundle args) {
		// The only loader using this callback fetches the intent's story guid as STORIES content.
		return new StoryLoader(this, contentType, selectedStory);
	}

	@Override
	public void onLoadFinished(Loader<CpmStory> loader, CpmStory data) {
		onStoryLoaded(loader, data);
	}

	/**
	 * Hands the loaded story, with its own show guid, to the story fragment and uses startPlaying
	 * as its start flag; story must not be null.
	 */
	public void onStoryLoaded(Loader<CpmStory> loader, CpmStory story) {
		storyFragment.setStory(story, "SHOW", story.getShowGuidOrNull(), startPlaying);
		startPlaying = false; // only start playback once
	}

	/**
	 * Nothing is released; the story fragment keeps the last story it was given.
	 */
	@Override
	public void onLoaderReset(Loader loader) {

	}
}
