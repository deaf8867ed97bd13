/*
 * Shows the user's saved stories, either as one combined unplayed list or as the stories of a
 * playlist, show or topic picked from PlaylistsShowsTopicsFragment, with separate phone and tablet
 * layouts. The starting parent, story and tab come from saved state or intent extras, and every
 * onResume calls applyUnplayedFilter. That call either restarts the primary loader or selects the
 * parent in the side fragment, whose selection listener then starts a load. Each loader callback
 * builds a PlayableQueue and an ExploreAdapter, gives them to a CheckableItemFragment and binds
 * that fragment's play-all button. On phones, picking a parent slides in a secondary list, tracked
 * by screenState going 0, 1, 2 and back again on Back. The editMode and expanded flags block the
 * edit button, the tab switches and expansion from acting on top of each other.
 */
package com.bratetix.player.activity;

import app.adapter.BaseExploreAdapter;
import app.adapter.ExploreAdapter;
import app.adapter.HeaderFooterAdapter;

import app.data.DownloadRepository;
import app.data.DownloadDao;
import app.data.StoryListDao;
import app.data.StoryRelationRepository;
import app.data.StoryRepository;
import app.data.StoryWriter;

import app.loader.LoaderType;
import app.loader.UserItemsLoader;

import app.model.PlaybackController;
import app.model.PlayableQueue;
import app.model.Queue;
import app.model.QueueItem;

import app.image.AppPreferences;
import app.image.SortOrder;
import app.image.ViewAnimations;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.media.PlaybackHelper;

import app.db.CallbackTransactionListener;
import app.db.UnsubscribeSubscriber;

import playback.tracking.AnalyticsTracker;

import remote.DownloadHelper;

import rx.Observable;
import rx.Subscription;

import rx.functions.Func0;

import rx.schedulers.Schedulers;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.ContentReference;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.fragment.CheckableItemFragment;
import com.bratetix.player.fragment.PlaylistsShowsTopicsFragment;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.view.ScreenSize;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists your playlists/shows/topics with stories from those playlists underneath.
 */
public class YourPlaylistActivity extends BasePlayerActivity {
    /**
     * Keys for saved state and intent extras; PARENT_GUID is used for both, while the unplayed
     * flag is stored under UNPLAYED in saved state and read from UNPLAYED_EXTRA in the intent.
     */
    private static final String ITEM_GUID = "itemGuid";
    private static final String UNPLAYED = "unPlayed";
    private static final String UNPLAYED_EXTRA = "unplayed";
    private static final String PARENT_GUID = "parentGuid";
    private static final String STORY_GUID = "storyGuid";
    private static final String EDIT_MODE = "editMode";
    private static final String START_PLAYER = "startPlayer";

    /**
     * Prefix of every queue name this screen builds: the bare prefix for the combined list, or
     * prefix plus parent guid, so parent "abc" gives "YourPlaylistPlayAllabc"; onItemRemoved
     * matches the player's queue against it.
     */
    private static final String PLAY_ALL_ID = "YourPlaylistPlayAll";

    /**
     * Either guid may be null: no parent loads the combined list and no story selects the first
     * item; unPlayed picks the starting tab. FLAG_ACTIVITY_CLEAR_TOP clears activities above an
     * existing instance of this screen on the back stack.
     */
    public static void openYourPlaylist(Activity activity, @Nullable String parentGuid,
                                        @Nullable String storyGuid, boolean unPlayed, boolean startPlay) {
        Intent intent = new Intent(activity, YourPlaylistActivity.class);
        intent.putExtra(PARENT_GUID, parentGuid);
        intent.putExtra(STORY_GUID, storyGuid);
        intent.putExtra(UNPLAYED_EXTRA, unPlayed);
        intent.putExtra(START_PLAYER, startPlay);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Slide-in entry animation, paired with the exit_to_right animation set in finish().
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    private View listsShowsTopicsView;
    private View listsFillerView;
    private View playlistsShowsTopicsView;
    private View checkableItemFragmentView;
    private View expandContainer;
    private View detailWhiteMask;
    private PlaylistsShowsTopicsFragment playlistsShowsTopicsFragment;
    private StoryFragment storyFragment;
    private TextView editButton;
    private PlayButtonController playButtonController;
    private ItemActionListener itemActionListener;
    private CheckableItemFragment primaryCheckableFragment;
    private CheckableItemFragment secondaryCheckableFragment;
    private View secondaryCheckableFragmentView;

    /**
     * True while the tablet portrait panel is widened by expandPanel; edit mode, tab switching and
     * expanding again are refused while it is set.
     */
    private boolean expanded;
    private boolean editMode;
    /**
     * WIDE for tablet landscape or an expanded panel, NARROW for a collapsed tablet portrait
     * panel; stays null on phones.
     */
    private ScreenSize layoutMode;
    private boolean tablet;
    /**
     * Width of the panel before expanding, stored by expandPanel so collapsePanel can animate back
     * to it.
     */
    private int containerWidth;
    /**
     * Phone panel state: 0 means the parent list is showing, 1 means the secondary list is sliding
     * in or out, 2 means the secondary list is fully shown; it decides the active checkable
     * fragment and how Back behaves.
     */
    private int screenState = 0;

    /**
     * The four helpers below are created lazily, the first time an item is removed or saved.
     */
    private StoryRelationRepository relationRepository;
    private DownloadHelper downloadHelper;
    private DownloadRepository downloadRepository;
    private StoryWriter storyWriter;
    /**
     * Story guid to reselect after each reload; it comes from the intent, from saved state or from
     * the current selection in applyUnplayedFilter.
     */
    private String itemGuid;

    /**
     * Guid of the chosen playlist, show or topic whose stories are listed; null or empty means the
     * combined list.
     */
    private String parentGuid;
    private boolean startPlayer;
    private boolean unplayed;
    private boolean unplayedExited;// true once the unplayed filter was switched off automatically
    /**
     * Passed to every adapter; only applyUnplayedFilter sets it true, in unplayed mode when the
     * playlist sort preference is BY_SOURCE.
     */
    private boolean sortBySource;

    /**
     * Header click handler passed to the adapters; it is rebuilt on each parent pick to open that
     * parent's own screen, and cleared to null by applyUnplayedFilter.
     */
    private View.OnClickListener itemClickListener;
    private LoaderManager loaderManager;
    /**
     * Tablet only. Picks are ignored in unplayed mode, and picking the parent already loaded does
     * nothing, so the primary list is not reloaded for the same guid.
     */
    PlaylistsShowsTopicsFragment.SelectionListener tabletSelectionListener = new PlaylistsShowsTopicsFragment.SelectionListener() {

        @Override
        public void onSelected(final ContentReference reference, boolean isClosing) {
            if (unplayed) {
                return;
            }
            if (!(parentGuid != null && parentGuid.equals(reference.getGuid()))) {
                parentGuid = reference.getGuid();
                // Opens the parent's screen that matches its type; any type other than the three
                // listed does nothing.
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (reference.getType()) {
                            case "PLAYLIST":
                                PlaylistActivity.start(YourPlaylistActivity.this, reference.getGuid());
                                break;
                            case "TOPIC":
                                TopicsActivity.start(YourPlaylistActivity.this, reference.getGuid());
                                break;
                            case "SHOW":
                                ShowsActivity.startShows(YourPlaylistActivity.this, reference.getGuid(), null, false);
                                break;
                        }
                    }
                };

                // Shows the loading state until primaryLoaderCallbacks.onLoadFinished replaces it
                // with the new adapter.
                primaryCheckableFragment.showLoading();

                restartPrimaryLoader();

                // Picking a parent while the portrait panel is expanded narrows it back.
                if (expanded) {
                    collapsePanel();
                }
            }
        }
    };
    private Subscription primarySubscription;
    private Subscription secondarySubscription;
    /**
     * Leaves edit mode before opening settings, so the list is not left in edit state behind the
     * settings screen.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            setEditMode(false, null);
            SettingsActivity.start(YourPlaylistActivity.this, 1);
        }
    };
    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (expanded) {// don't bother trying to edit when the panel is expanded
                return;
            }
            setEditMode(!editMode, null);
        }
    };
    /**
     * Shared by the adapters of both checkable fragments, so each callback acts on whichever
     * fragment getActiveCheckableFragment returns.
     */
    private BaseExploreAdapter.ItemSelectionListener<ContentItem> checkableItemListener = new BaseExploreAdapter.ItemSelectionListener<ContentItem>() {

        @Override
        public void onClear() {
            setEditMode(false, null);
        }

        @Override
        public void onItemRemoved(ContentItem item) {
            // Shows are removed by clearing story flag 16, playlists and topics by dropping the
            // relation between the item's source and the item; other types change nothing in
            // storage.
            switch (item.getType()) {
                case "SHOW":
                    if (storyWriter == null) {
                        storyWriter = new StoryRepository(YourPlaylistActivity.this);
                    }

                    storyWriter.setStoryFlag(item.getGuid(), 16, false);
                    break;
                case "PLAYLIST":
                case "TOPIC":
                    if (relationRepository == null) {
                        relationRepository = new StoryListDao(YourPlaylistActivity.this);
                    }

                    relationRepository.setRelation(item.getSourceGuid(), item.getGuid(), false);
                    break;
            }
            // If the player's current queue name contains PLAY_ALL_ID, the queue came from this
            // screen, so the removed item is also taken out of it to keep playback in step with
            // the list.
            QueueItem queueItem = PlaybackController.getInstance().getPlayerState();
            if (queueItem != null) {
                Queue queue = queueItem.getQueue();
                if (queue != null) {
                    String name = queue.getName();
                    if (name != null) {
                        if (name.contains(PLAY_ALL_ID)) {
                            queue.removePlayable(item.getGuid());
                        }
                    }
                }
            }
        }

        @Override
        public void onSave(ContentItem item) {
            saveStory(item.getStory(), item.getType(), item.getSourceGuid());
        }

        // Leaves edit mode, then either hands an empty list to returnToPlaylists or selects a row,
        // mapping -1 to 0 so the first row is chosen.
        @Override
        public void onPositionSelected(int position) {
            setEditMode(false, null);

            if (getActiveCheckableFragment().isEmpty()) {
                returnToPlaylists();
            } else {
                if (position == -1) {
                    position = 0;
                }
                getActiveCheckableFragment().selectItem(position);
            }
        }

        @Override
        public void onRefresh(ContentItem item, boolean canRename) {
            getActiveCheckableFragment().updateButtons();
        }

    };

    /**
     * Loads the primary list: a parent's stories always newest first, or the combined list in the
     * user's saved playlist sort order.
     */
    private LoaderManager.LoaderCallbacks<List<ContentItem>> primaryLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ContentItem>>() {

        @Override
        public Loader<List<ContentItem>> onCreateLoader(int id, Bundle args) {
            if (!TextUtils.isEmpty(parentGuid)) {
                return new UserItemsLoader(YourPlaylistActivity.this, LoaderType.YOUR_PLAYLIST, unplayed, false, parentGuid, SortOrder.NEWEST_TO_OLDEST);
            } else {
                return new UserItemsLoader(YourPlaylistActivity.this, LoaderType.YOUR_PLAYLIST, unplayed, false, null, AppPreferences.getPlaylistSort(YourPlaylistActivity.this));
            }
        }

        @Override
        public void onLoadFinished(Loader<List<ContentItem>> loader, List<ContentItem> items) {
            // An empty result is never shown; returnToPlaylists runs instead.
            if (items.size() == 0) {
                returnToPlaylists();
                return;
            }

            String listId = PLAY_ALL_ID;
            if (!TextUtils.isEmpty(parentGuid)) {
                listId = listId + parentGuid;
            }
            // One queue is shared by the adapter, the row click listeners and the play-all
            // binding, so all three play the same items in the same order.
            final Queue queue = new PlayableQueue(items, listId, true);
            final ExploreAdapter adapter = new ExploreAdapter(items,
                    sortBySource, !tablet, itemActionListener, playButtonController, queue, checkableItemListener,
                    createStoryClickListener(queue),
                    new HeaderFooterAdapter.ItemClickListener<ContentItem>() {
                        @Override
                        public void onItemClick(ContentItem item) {
                            // Row click on phones opens the full story screen with this list's
                            // queue.
                            StoryActivity.startStory(YourPlaylistActivity.this, item.getStory().getPlayableId(), queue, true);
                        }
                    }, itemClickListener);

            // Reselects itemGuid when the adapter holds it; otherwise -1 falls back to the first
            // item position.
            int pos = -1;
            if (!TextUtils.isEmpty(itemGuid)) {
                pos = adapter.indexOfStoryGuid(itemGuid);
            }
            if (pos == -1) pos = adapter.firstItemPosition();

            ContentItem selectedItem = adapter.getItemAt(pos);

            // Only on phones is the adapter also told the selected item's id; tablets rely on
            // selectItem alone.
            if (selectedItem != null && !getResources().getBoolean(R.bool.is_tablet)) {
                adapter.selectItemId(selectedItem.getId());
            }

            primaryCheckableFragment.showAdapter(adapter);
            primaryCheckableFragment.selectItem(pos);

            // The previous play-all binding is removed before the new one is added, so each reload
            // leaves one binding for this fragment.
            if (primarySubscription != null) {
                removeSubscription(primarySubscription);
            }
            primarySubscription = bindCheckableItems(primaryCheckableFragment, listId);
            addSubscription(primarySubscription);
        }

        @Override
        public void onLoaderReset(Loader<List<ContentItem>> loader) {
            primaryCheckableFragment.showAdapter(null);
        }
    };

    /**
     * Phone only: loads the secondary list for parentGuid, always newest first. Unlike the primary
     * callbacks it does not check for an empty result; emptiness is handled later by
     * onPositionSelected and closeSecondaryPanel.
     */
    private LoaderManager.LoaderCallbacks<List<ContentItem>> secondaryLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ContentItem>>() {

        @Override
        public Loader<List<ContentItem>> onCreateLoader(int id, Bundle args) {
            return new UserItemsLoader(YourPlaylistActivity.this, LoaderType.YOUR_PLAYLIST_ALL, unplayed, false, parentGuid, SortOrder.NEWEST_TO_OLDEST);
        }

        @Override
        public void onLoadFinished(Loader<List<ContentItem>> loader, List<ContentItem> items) {
            final Queue queue = new PlayableQueue(items, PLAY_ALL_ID + parentGuid, true);
            final ExploreAdapter adapter = new ExploreAdapter(items,
                    sortBySource, !tablet, itemActionListener, playButtonController, queue, checkableItemListener,
                    createStoryClickListener(queue),
                    new HeaderFooterAdapter.ItemClickListener<ContentItem>() {
                        @Override
                        public void onItemClick(ContentItem item) {
                            StoryActivity.startStory(YourPlaylistActivity.this, item.getStory().getPlayableId(), queue, true);
                        }
                    }, itemClickListener);

            int pos = -1;
            if (!TextUtils.isEmpty(itemGuid)) {
                pos = adapter.indexOfStoryGuid(itemGuid);
            }
            if (pos == -1) pos = adapter.firstItemPosition();

            secondaryCheckableFragment.showAdapter(adapter);
            secondaryCheckableFragment.selectItem(pos);

            if (secondarySubscription != null) {
                removeSubscription(secondarySubscription);
            }
            // The queue name equals PLAY_ALL_ID plus parentGuid, the same id used when the queue
            // was built.
            secondarySubscription = bindCheckableItems(secondaryCheckableFragment, queue.getName());
            addSubscription(secondarySubscription);
        }

        @Override
        public void onLoaderReset(Loader<List<ContentItem>> loader) {
            secondaryCheckableFragment.showAdapter(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, only the loader manager is
        // fetched; no layout, views or listeners are set up.
        if (isFinishing()) {
            loaderManager = getLoaderManager();
            return;
        }

        setContentView(R.layout.activity_your_playlist);

        Intent intent = getIntent();
        startPlayer = intent.getBooleanExtra(START_PLAYER, false);
        // Saved state takes priority over the intent, so recreation keeps the user's parent, story
        // and tab; with no extra, the unplayed tab is chosen by default.
        if (savedInstanceState != null) {
            itemGuid = savedInstanceState.getString(ITEM_GUID);
            parentGuid = savedInstanceState.getString(PARENT_GUID);
            unplayed = savedInstanceState.getBoolean(UNPLAYED);
        } else {
            itemGuid = intent.getStringExtra(STORY_GUID);
            parentGuid = intent.getStringExtra(PARENT_GUID);
            unplayed = intent.getBooleanExtra(UNPLAYED_EXTRA, true);
        }

        tablet = getResources().getBoolean(R.bool.is_tablet);
        // Tablet landscape is fixed WIDE; tablet portrait starts NARROW and wires the expand and
        // contract buttons.
        if (tablet) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutMode = ScreenSize.WIDE;
            } else {
                layoutMode = ScreenSize.NARROW;

                expandContainer = findViewById(R.id.expandContainer);
                findViewById(R.id.contract).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapsePanel();
                    }
                });

                findViewById(R.id.expand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding is refused in edit mode.
                        if (!editMode) {
                            expandPanel();
                        }
                    }
                });
            }
            listsShowsTopicsView = findViewById(R.id.listsShowsTopics);
            listsFillerView = findViewById(R.id.listsShowsTopicsFiller);
            playlistsShowsTopicsFragment = findFragment(R.id.PlaylistsShowsTopicsFragment);
            playlistsShowsTopicsFragment.setSelectionListener(tabletSelectionListener);
            playlistsShowsTopicsFragment.setNarrow(layoutMode == ScreenSize.NARROW);

            detailWhiteMask = findViewById(R.id.detailWhiteMask);

            storyFragment = findFragment(R.id.StoryFragment);
        } else {
            playButtonController = new PlayButtonController(this, "Story");
            itemActionListener = new ItemActionListener(this);

            playlistsShowsTopicsFragment = findFragment(R.id.PlaylistsShowsTopicsFragment);
            playlistsShowsTopicsFragment.setNarrow(false);
            playlistsShowsTopicsFragment.setSelectionListener(phoneSelectionListener);
            playlistsShowsTopicsView = findViewById(R.id.playlistsShowsTopicsFragmentView);

            checkableItemFragmentView = findViewById(R.id.checkableItemFragmentView);
            secondaryCheckableFragment = findFragment(R.id.secondaryCheckableItemFragment);
            secondaryCheckableFragmentView = findViewById(R.id.secondaryCheckableItemFragmentView);
        }

        // The primary list and the title bar controls exist in both layouts.
        primaryCheckableFragment = findFragment(R.id.CheckableItemFragment);
        View settings = findViewById(R.id.titleBarSettings);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(settingsClickListener);

        editButton = (TextView) findViewById(R.id.edit);

        editButton.setOnClickListener(editClickListener);
        findViewById(R.id.unplayed).setSelected(unplayed);

        findViewById(R.id.unplayed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the tab is already selected, while editing, or while the
                // panel is expanded.
                if (v.isSelected() || editMode || expanded) {
                    return;
                }
                unplayed = true;
                updatePanelVisibility();
                v.setSelected(true);
                findViewById(R.id.all).setSelected(false);

                // Reloads the lists for the newly chosen tab.
                applyUnplayedFilter();
            }
        });

        findViewById(R.id.all).setSelected(!unplayed);

        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected() || editMode || expanded) {
                    return;
                }
                unplayed = false;
                updatePanelVisibility();
                v.setSelected(true);
                findViewById(R.id.unplayed).setSelected(false);

                applyUnplayedFilter();
            }
        });

        // Sets panel visibility for the restored tab before any data arrives.
        updatePanelVisibility();

        setTitle(R.string.yourPlaylist);

        // Loaders are not started here; the first load begins in onResume through
        // applyUnplayedFilter.
        loaderManager = getLoaderManager();
    }

    /**
     * Wires the fragment's play-all button to queueGuid. When tapped, it collects the stories from
     * the fragment's current adapter, keeping only those with availability state 1; with a null or
     * empty adapter the callback is never called. Analytics are tracked under "you". The
     * subscription from prepareGuid is returned, and the caller registers it with addSubscription.
     */
    private Subscription bindCheckableItems(final CheckableItemFragment checkableItemFragment, final String queueGuid) {
        PlaybackHelper.bindPlayAll(checkableItemFragment.getPlayAllButton(), queueGuid, new PlaybackHelper.StoriesLoader() {
            @Override
            public void load(Context context, final PlaybackHelper.StoriesListener callback) {

                final ExploreAdapter adapter = (ExploreAdapter) checkableItemFragment.getAdapter();
                if (adapter != null && adapter.getItemCount() > 0) {

                    List<ContentItem> items = adapter.getItems();
                    ArrayList<CpmStory> stories = new ArrayList<>();
                    for (ContentItem item : items) {
                        if (item.getStory().getAvailabilityState() == 1) {
                            stories.add(item.getStory());
                        }
                    }
                    callback.onStories(stories);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPMApplication.getAnalytics().trackPlayAll("you");
            }
        });

        return PlaybackHelper.prepareGuid(checkableItemFragment.getPlayAllButton(), queueGuid).subscribe();
    }

    /**
     * In screenState 2 only the edit button is touched, leaving the panels as the slide animation
     * left them. States 0 and 1 follow the unplayed flag: unplayed hides the parent list and shows
     * the stories, while all shows the parent list.
     */
    private void updatePanelVisibility() {
        if (screenState == 2) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            if (unplayed) {
                if (tablet) {
                    listsShowsTopicsView.setVisibility(View.GONE);
                    if (listsFillerView != null) {
                        listsFillerView.setVisibility(View.GONE);
                    }
                } else {
                    playlistsShowsTopicsView.setVisibility(View.GONE);
                    checkableItemFragmentView.setVisibility(View.VISIBLE);
                }
                editButton.setVisibility(View.VISIBLE);
            } else {
                if (unplayedExited) {
                    // keep the unplayed tab disabled once it was switched off automatically
                    findViewById(R.id.unplayed).setEnabled(false);
                }
                if (tablet) {
                    listsShowsTopicsView.setVisibility(View.VISIBLE);
                    if (listsFillerView != null) {
                        // INVISIBLE rather than GONE, so the filler keeps its space beside the
                        // parent list.
                        listsFillerView.setVisibility(View.INVISIBLE);
                    }
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    checkableItemFragmentView.setVisibility(View.GONE);
                    playlistsShowsTopicsView.setVisibility(View.VISIBLE);
                    // On phones the all tab shows only the parent list, which has nothing to edit.
                    editButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Unplayed mode clears the parent, reads the sort preference, remembers the selected story and
     * reloads the combined list. All mode instead asks the side fragment to select a parent, and
     * that fragment's listener does the loading.
     */
    private void applyUnplayedFilter() {
        itemClickListener = null;
        if (unplayed) {
            parentGuid = null;
            sortBySource = AppPreferences.getPlaylistSort(this) == SortOrder.BY_SOURCE;
            ContentItem selectedItem = (ContentItem) primaryCheckableFragment.getSelectedItem();
            if (selectedItem != null) {
                itemGuid = selectedItem.getGuid();
            }
            primaryCheckableFragment.showLoading();
            restartPrimaryLoader();
        } else {
            sortBySource = false;
            ContentItem selectedItem = (ContentItem) primaryCheckableFragment.getSelectedItem();
            // The local copy keeps the previous parent as a fallback. The field is cleared so the
            // tablet listener's same-guid check cannot skip the reload when that parent is
            // selected again.
            String parentGuid = this.parentGuid;
            this.parentGuid = null;
            if (selectedItem != null) {
                itemGuid = selectedItem.getGuid();
                // The selected story's source becomes the parent, so switching to all opens the
                // list that the highlighted story belongs to.
                parentGuid = selectedItem.getSourceGuid();
            }
            if (!TextUtils.isEmpty(parentGuid)) {
                if (!playlistsShowsTopicsFragment.selectGuid(parentGuid)) {
                    returnToPlaylists();
                }
            } else {
                returnToPlaylists();
            }
        }
    }

    /**
     * Does not navigate itself; it installs a close listener on the side fragment. Leaving
     * unplayed mode switches the flag at once and sets unplayedExited, which disables the unplayed
     * tab in updatePanelVisibility. Tab selection and the reload wait until the fragment reports
     * closing without shouldClose; shouldClose finishes the activity.
     */
    private void returnToPlaylists() {
        if (unplayed) {
            unplayed = false;
            unplayedExited = true;
            playlistsShowsTopicsFragment.setCloseListener(new PlaylistsShowsTopicsFragment.CloseListener() {
                @Override
                public void onClosed(boolean shouldClose) {
                    if (shouldClose) {
                        finish();
                    } else {
                        findViewById(R.id.unplayed).setSelected(false);
                        findViewById(R.id.all).setSelected(true);
                        updatePanelVisibility();
                        applyUnplayedFilter();
                    }
                }
            });
        } else {
            playlistsShowsTopicsFragment.setCloseListener(new PlaylistsShowsTopicsFragment.CloseListener() {
                @Override
                public void onClosed(boolean shouldClose) {
                    if (shouldClose) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Phone only. It acts only when the pick closes the side list and the parent list is fully
     * shown, so picks made during a slide are ignored. Unlike the tablet listener, it reloads even
     * for the current parent.
     */
    private PlaylistsShowsTopicsFragment.SelectionListener phoneSelectionListener = new PlaylistsShowsTopicsFragment.SelectionListener() {
        @Override
        public void onSelected(final ContentReference ref, boolean closing) {
            if (closing && screenState == 0) {
                parentGuid = ref.getGuid();
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (ref.getType()) {
                            case "PLAYLIST":
                                PlaylistActivity.start(YourPlaylistActivity.this, ref.getGuid());
                                break;
                            case "TOPIC":
                                TopicsActivity.start(YourPlaylistActivity.this, ref.getGuid());
                                break;
                            case "SHOW":
                                ShowsActivity.startShows(YourPlaylistActivity.this, ref.getGuid(), null, false);
                                break;
                        }
                    }
                };

                secondaryCheckableFragment.showLoading();

                restartAllLoader();
                // State 1 covers the slide; state 2 is set, and the edit button shown, only after
                // the animation ends.
                screenState = 1;

                ViewAnimations.slideInFromRight(secondaryCheckableFragmentView, new Runnable() {
                    @Override
                    public void run() {
                        screenState = 2;
                        updatePanelVisibility();
                    }
                });
            }
        }
    };

    /**
     * restartLoader replaces any existing loader under this id. onCreateLoader reads parentGuid
     * and unplayed, so fields changed before this call take effect.
     */
    private void restartPrimaryLoader() {
        loaderManager.restartLoader(LoaderType.YOUR_PLAYLIST.getIndex(), null, primaryLoaderCallbacks);
    }

    private void restartAllLoader() {
        loaderManager.restartLoader(LoaderType.YOUR_PLAYLIST_ALL.getIndex(), null, secondaryLoaderCallbacks);
    }

    /**
     * Because applyUnplayedFilter runs on every resume, returning from another screen reloads the
     * lists, for example picking up a sort preference changed in settings while in unplayed mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.YourPlaylist);

        applyUnplayedFilter();
    }

    /**
     * Widens the panel to four times its current width (200px becomes 800px) and fades the dark
     * mask in to 0.6.
     */
    private void expandPanel() {
        expanded = true;
        layoutMode = ScreenSize.WIDE;
        findViewById(R.id.expand).setVisibility(View.GONE);
        findViewById(R.id.contract).setVisibility(View.VISIBLE);

        containerWidth = expandContainer.getWidth();

        ViewAnimations.animateToWidth(expandContainer, containerWidth * 4);
        ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0f, 0.6f, ViewAnimations.animationDuration, null);

        if (playlistsShowsTopicsFragment != null) {
            playlistsShowsTopicsFragment.setNarrow(false);
        }
    }

    /**
     * Reverses expandPanel, animating back to the stored containerWidth and fading the mask out.
     */
    private void collapsePanel() {
        expanded = false;
        layoutMode = ScreenSize.NARROW;
        findViewById(R.id.expand).setVisibility(View.VISIBLE);
        findViewById(R.id.contract).setVisibility(View.GONE);

        ViewAnimations.animateToWidth(expandContainer, containerWidth);
        ViewAnimations.animateAlpha(findViewById(R.id.darkMask), 0.6f, 0f, ViewAnimations.animationDuration, null);

        if (playlistsShowsTopicsFragment != null) {
            playlistsShowsTopicsFragment.setNarrow(true);
        }
    }

    /**
     * Back first closes the phone's secondary list; only in state 0 does the default Back run.
     */
    @Override
    public void onBackPressed() {
        if (!closeSecondaryPanel()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true whenever screenState is not 0, so Back is also consumed without action while a
     * slide is running in state 1. In state 2 it leaves edit mode and records emptiness before
     * sliding out. When the animation ends, an empty list is handed to returnToPlaylists.
     */
    private boolean closeSecondaryPanel() {
        if (screenState == 0) {
            return false;
        } else if (screenState == 2) {
            if (editMode) {
                setEditMode(false, null);
            }
            final boolean empty = secondaryCheckableFragment.isEmpty();
            screenState = 1;

            ViewAnimations.slideOutToRight(secondaryCheckableFragmentView, new Runnable() {
                @Override
                public void run() {
                    screenState = 0;
                    if (empty) {
                        returnToPlaylists();
                    }
                    updatePanelVisibility();
                }
            });
        }
        return true;
    }

    /**
     * Exit animation paired with the entry animation from openYourPlaylist.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    /**
     * The story guid comes from the primary fragment's selection, and the parent is stored only
     * when it is non-empty; the fragment also saves its own selection.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EDIT_MODE, editMode);
        ContentItem selected = (ContentItem) primaryCheckableFragment.getSelectedItem();
        if (selected != null) {
            outState.putString(ITEM_GUID, selected.getGuid());
        }
        if (!TextUtils.isEmpty(parentGuid)) {
            outState.putString(PARENT_GUID, parentGuid);
        }
        outState.putBoolean(UNPLAYED, unplayed);
        primaryCheckableFragment.saveSelection(outState);
    }

    /**
     * Restores edit mode with the saved bundle so the active fragment can rebuild its edit state.
     * It re-reads the parent, which becomes null if none was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setEditMode(savedInstanceState.getBoolean(EDIT_MODE), savedInstanceState);
        parentGuid = savedInstanceState.getString(PARENT_GUID);
    }

    /**
     * On tablets screenState stays 0, so the primary fragment is always the active one there.
     */
    private CheckableItemFragment getActiveCheckableFragment() {
        return screenState == 0 ? primaryCheckableFragment : secondaryCheckableFragment;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it passes 3 or 0 to the active fragment,
     * relabels the button, fades the white mask and, on tablets, locks or unlocks the parent list.
     */
    private void setEditMode(boolean editMode, Bundle savedState) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (this.editMode) {
                getActiveCheckableFragment().setEditMode(3, savedState);
                editButton.setText(R.string.done);
                showDetailMask();
                if (tablet) {
                    playlistsShowsTopicsFragment.setInteractive(false);
                }
            } else {
                getActiveCheckableFragment().setEditMode(0, savedState);
                editButton.setText(R.string.edit);
                hideDetailMask();
                if (tablet) {
                    playlistsShowsTopicsFragment.setInteractive(true);
                }
            }
        }
    }

    /**
     * detailWhiteMask exists only in the tablet layout; on phones both mask methods do nothing.
     */
    public void showDetailMask() {
        if (detailWhiteMask != null) {
            ViewAnimations.animateAlpha(detailWhiteMask, 0f, 0.6f, ViewAnimations.animationDuration, null);
        }
    }

    public void hideDetailMask() {
        if (detailWhiteMask != null) {
            ViewAnimations.animateAlpha(detailWhiteMask, 0.6f, 0f, ViewAnimations.animationDuration, new Runnable() {
                @Override
                public void run() {
                    // Hidden after the fade so the invisible mask is fully removed from layout.
                    detailWhiteMask.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Queues a download of the story unless one is already stored. defer makes the findItem lookup
     * run at subscription, on the io scheduler rather than the caller's thread.
     */
    public void saveStory(final CpmStory story, final String storyParent,
                          final String storyParentGuid) {
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(this);
        }

        if (downloadRepository == null) {
            downloadRepository = new DownloadDao(this);
        }

        Observable.defer(new Func0<Observable<Download>>() {
            @Override
            public Observable<Download> call() {
                return resolveDownload();
            }

            public Observable<Download> resolveDownload() {
                if (downloadRepository.findItem(story.storyGuid) == null) {
                    Download download = new Download();
                    download.story = story;
                    download.url = story.url;
                    download.storyParent = storyParent;
                    download.storyParentGuid = storyParentGuid;
                    // The download respects the wifi-only preference read at this moment.
                    return downloadHelper.downloadEntity(download, AppPreferences.isWifiOnly(YourPlaylistActivity.this));
                }
                // An already-downloaded story emits nothing, so onNext and saveDownload never run
                // for it.
                return Observable.empty();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new UnsubscribeSubscriber<Download>() {
            @Override
            public void onNext(Download download) {
                saveDownload(download);
            }

            public void saveDownload(Download download) {
                // The saved result is ignored; the callback is empty.
                downloadRepository.saveItem(download, new CallbackTransactionListener.ResultCallback<Download>() {
                    @Override
                    public void onResult(Download savedItem) {
                    }
                });
            }
        });
    }

    /**
     * Returns null when no StoryFragment exists, as on phones. On tablets a row click shows the
     * story in that fragment with the list's queue, and a null item hides the fragment.
     */
    private HeaderFooterAdapter.ItemClickListener<ContentItem> createStoryClickListener(final Queue queue) {
        if (storyFragment == null) {
            return null;
        }

        return new HeaderFooterAdapter.ItemClickListener<ContentItem>() {
            @Override
            public void onItemClick(ContentItem item) {
                if (item != null) {
                    CpmStory story = item.getStory();
                    storyFragment.bindShowName(YourPlaylistActivity.this, story);
                    storyFragment.setStoryWithQueue(story, item.getType(), item.getSourceGuid(), queue, false);
                } else {
                    storyFragment.hide();
                }
            }
        };
    }
}
