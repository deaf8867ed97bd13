/*
 * Lists the user's downloaded stories in a checkable list and lets them play, select, edit and
 * delete them. A loader built in onCreateLoader reads the downloads in the stored sort order, and
 * onResume restarts it whenever the sort last used differs from the stored one. showDownloads
 * wraps each result in a DownloadAdapter plus one shared "DownloadsPlayAll" queue, then picks the
 * starting item from the saved position, the intent's story guid, or the first row. The edit
 * button and the selection listener toggle edit mode, which also fades a mask in or out. On
 * phones, rows get a play button controller and action listener; where a story fragment exists, a
 * row click fills it in place.
 */
package com.bratetix.player.activity;

import app.adapter.BaseExploreAdapter;
import adapter.DownloadAdapter;
import app.adapter.HeaderFooterAdapter;

import app.data.DownloadRepository;
import app.data.DownloadDao;

import app.image.AppPreferences;
import app.image.SortOrder;
import app.image.ViewAnimations;

import app.loader.LoaderType;
import app.loader.SortedDownloadsLoader;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.media.PlaybackHelper;

import app.model.PlayableQueue;
import app.model.PlaybackController;
import app.model.Queue;
import app.model.QueueItem;

import playback.tracking.AnalyticsTracker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.fragment.CheckableItemFragment;
import com.bratetix.player.fragment.StoryFragment;
import com.wbez.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsActivity extends BasePlayerActivity implements LoaderManager.LoaderCallbacks<List<Download>> {
    /**
     * Optional guid from the launching intent; only consulted when no saved position exists, to
     * choose the first selected row.
     */
    private String storyGuid;
    /**
     * Position restored from saved state, or -1 for none, which lets showDownloads fall back to
     * storyGuid and then to 0.
     */
    private int itemPosition;
    private TextView editButton;

    private CheckableItemFragment checkableFragment;
    private StoryFragment storyFragment;
    /**
     * Sort order used by the last loader built in onCreateLoader; null until then, and compared
     * against the stored preference in onResume.
     */
    private SortOrder sortOrder;
    /**
     * Created lazily on the first delete, so screens that never delete never build it.
     */
    private DownloadRepository repository;
    private LoaderManager loaderManager;

    /**
     * Its index doubles as the loader id passed to restartLoader.
     */
    private LoaderType loaderType = LoaderType.YOUR_DOWNLOADS;
    /**
     * Both this and itemActionListener are created only when is_tablet is false; on tablets they
     * stay null when passed to the adapter.
     */
    private PlayButtonController playButtonController;
    private ItemActionListener itemActionListener;
    /**
     * Current edit state; changed only through setEditMode so the fragment, button text and mask
     * stay in step.
     */
    private boolean editMode;
    private View detailMask;

    /**
     * The extra is left out when storyGuid is null, so onCreate reads null and the selection falls
     * back to the first row.
     */
    public static void startDownloads(Activity activity, @Nullable String storyGuid) {
        Intent intent = new Intent(activity, DownloadsActivity.class);
        if (storyGuid != null)
            intent.putExtra("storyGuid", storyGuid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all view setup if the base class already decided to finish this activity.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_downloads);
        storyGuid = getIntent().getStringExtra("storyGuid");
        if (savedInstanceState != null) {
            this.itemPosition = savedInstanceState.getInt("ITEM_POS");
        } else {
            this.itemPosition = -1;
        }
        this.detailMask = findViewById(R.id.detailWhiteMask);
        this.checkableFragment = findFragment(R.id.CheckableItemFragment);
        this.storyFragment = findFragment(R.id.StoryFragment);
        this.editButton = (TextView) findViewById(R.id.edit);
        this.editButton.setVisibility(View.VISIBLE);
        this.editButton.setOnClickListener(this.editClickListener);
        View settingsButton = findViewById(R.id.titleBarSettings);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(this.settingsClickListener);
        setTitle(R.string.yourDownloads);
        this.loaderManager = getLoaderManager();

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (!isTablet) {
            this.playButtonController = new PlayButtonController(this, "Story");
            this.itemActionListener = new ItemActionListener(this);
        }
        // Play-all queues only downloads whose availability state is exactly 1; other entries are
        // skipped. With no adapter yet, the listener is never called.
        PlaybackHelper.bindPlayAll(this.checkableFragment.getPlayAllButton(), "DownloadsPlayAll", new PlaybackHelper.StoriesLoader() {
            @Override
            public void load(Context context, PlaybackHelper.StoriesListener listener) {
                // The cast relies on showDownloads being the only place that gives the fragment an
                // adapter.
                DownloadAdapter adapter = (DownloadAdapter) DownloadsActivity.this.checkableFragment.getAdapter();
                if (adapter != null) {
                    ArrayList stories = new ArrayList<>();
                    for (Download download : adapter.getItems()) {
                        if (download.getAvailabilityState() == 1) {
                            stories.add(download);
                        }
                    }
                    listener.onStories(stories);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CPMApplication.getInstance().trackPlayButton("you");
            }
        });
        // Keeps the play-all button in step with the player while the screen lives.
        addSubscription(PlaybackHelper.prepareGuid(this.checkableFragment.getPlayAllButton(), "DownloadsPlayAll").subscribe());
    }

    @Override
    protected void onResume() {
        super.onResume();
        CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.Downloads);
        // A restart happens on the first resume, when sortOrder is still null, and again whenever
        // the stored sort no longer matches; e.g. changing the download sort in Settings and
        // returning reloads the list in the new order.
        if (this.loaderManager != null && (this.sortOrder == null || this.sortOrder != AppPreferences.getDownloadSort(this))) {
            this.loaderManager.restartLoader(this.loaderType.getIndex(), null, this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Slides the screen out to the right, mirroring the enter-from-right animation set in
        // startDownloads.
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("EDITMODE", this.editMode);
        // The selected row is stored under ITEM_POS, which onCreate reads back, and the fragment
        // saves its checked items into the same bundle.
        outState.putInt("ITEM_POS", this.checkableFragment.getSelectedPosition());
        this.checkableFragment.saveSelection(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Hands the saved bundle on to the fragment so it can restore edit mode with that state; a
        // saved false leaves things as they are, because editMode starts false.
        setEditMode(savedInstanceState.getBoolean("EDITMODE"), savedInstanceState);
    }

    private void setEditMode(boolean editMode, Bundle state) {
        // A call with the current state does nothing, so the button text and mask animation only
        // change on a real switch.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (this.editMode) {
                // Entering edit mode passes 1 to the fragment and leaving it passes 0, each with
                // the optional saved state.
                this.checkableFragment.setEditMode(1, state);
                this.editButton.setText(R.string.done);
                showMask();
            } else {
                this.checkableFragment.setEditMode(0, state);
                this.editButton.setText(R.string.edit);
                hideMask();
            }
        }
    }

    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaves edit mode before opening Settings, so returning does not land in a
            // half-finished edit.
            DownloadsActivity.this.setEditMode(false, null);
            SettingsActivity.start(DownloadsActivity.this, 2);
        }
    };

    public void showMask() {
        if (this.detailMask != null) {
            // Fades the mask from fully clear to 0.6 alpha; hideMask runs the same range in
            // reverse.
            ViewAnimations.animateAlpha(this.detailMask, 0.0f, 0.6f, ViewAnimations.animationDuration, null);
        }
    }

    public void hideMask() {
        if (this.detailMask != null) {
            ViewAnimations.animateAlpha(this.detailMask, 0.6f, 0.0f, ViewAnimations.animationDuration, new Runnable() {
                @Override
                public void run() {
                    // It is set only after the fade ends, so the mask stays
                    // visible while it animates out.
                    DownloadsActivity.this.detailMask.setVisibility(View.GONE);
                }
            });
        }
    }

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DownloadsActivity.this.setEditMode(!DownloadsActivity.this.editMode, null);
        }
    };

    private BaseExploreAdapter.SelectionListener<Download> selectionListener = new BaseExploreAdapter.SelectionListener<Download>() {
        @Override
        public void onEditFinished(int position) {
            // A finished edit with no selection reports -1, which is turned into the first row so
            // something stays selected.
            DownloadsActivity.this.setEditMode(false, null);
            if (position == -1)
                position = 0;
            DownloadsActivity.this.checkableFragment.selectItem(position);
        }

        @Override
        public void onItemSaved(Download item) {
        }

        @Override
        public void onItemDeleted(Download download) {
            deleteDownload(download);
        }

        @Override
        public void onEditCancelled() {
            DownloadsActivity.this.setEditMode(false, null);
        }

        @Override
        public void updateSelection(Download item, boolean isSelected) {
            DownloadsActivity.this.checkableFragment.updateButtons();
        }

        public void deleteDownload(Download download) {
            if (DownloadsActivity.this.repository == null) {
                DownloadsActivity.this.repository = new DownloadDao(DownloadsActivity.this);
            }
            // The local audio file at showFile is removed first, then the repository row keyed by
            // the story guid.
            File file = new File(download.showFile);
            file.delete();

            DownloadsActivity.this.repository.deleteItem(download.getStory().storyGuid);
            // If the player is currently running this screen's play-all queue, the deleted story
            // is also removed from it so that queue no longer lists it.
            QueueItem queueItem = PlaybackController.getInstance().getPlayerState();
            if (queueItem != null) {
                Queue queue = queueItem.getQueue();
                if (queue != null && "DownloadsPlayAll".equals(queue.getName())) {
                    queue.removePlayable(download.getStory().storyGuid);
                }
            }
        }
    };

    @Override
    public Loader<List<Download>> onCreateLoader(int id, Bundle args) {
        // Records the sort used for this load so onResume can detect a later change.
        this.sortOrder = AppPreferences.getDownloadSort(this);
        return new SortedDownloadsLoader(this, this.loaderType, this.sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<List<Download>> loader, List<Download> items) {
        showDownloads(loader, items);
    }

    public void showDownloads(Loader<List<Download>> loader, List<Download> downloads) {
        DownloadAdapter adapter;
        // One queue holds every loaded download and is shared by the adapter, the story screen
        // launch and the story fragment, so playback continues through the list in display order.
        Queue queue = new PlayableQueue(downloads, "DownloadsPlayAll", true);

        // Rows are grouped by source only when the stored sort is BY_SOURCE; the third argument is
        // true on phones and false on tablets.
        adapter = new DownloadAdapter(downloads, AppPreferences.getDownloadSort(this) == SortOrder.BY_SOURCE, !getResources().getBoolean(R.bool.is_tablet), this.itemActionListener, this.playButtonController, queue, this.selectionListener, new HeaderFooterAdapter.ItemClickListener<Download>() {
            @Override
            public void onItemClick(Download item) {
                StoryActivity.startStory(DownloadsActivity.this, item.story.storyGuid, queue, true);
            }
        }, createItemClickListener(queue));

        // Selection trace: with itemPosition -1 and a storyGuid that the adapter finds at row 3,
        // row 3 is chosen; if the guid is empty or not found, the result stays -1 and becomes row
        // 0.
        int selectedPosition = this.itemPosition;
        if (selectedPosition == -1 && !TextUtils.isEmpty(this.storyGuid)) {
            selectedPosition = adapter.findPosition(this.storyGuid);
        }
        if (selectedPosition == -1) {
            selectedPosition = 0;
        }
        // Only on phones is the chosen row's id marked as selected in the adapter; a null item,
        // e.g. an empty list, skips this.
        Download selectedDownload = adapter.getItemAt(selectedPosition);
        if (!(selectedDownload == null || getResources().getBoolean(R.bool.is_tablet))) {
            adapter.setSelectedId(selectedDownload.getId());
        }
        this.checkableFragment.showAdapter(adapter);
        this.checkableFragment.selectItem(selectedPosition);
    }

    @Override
    public void onLoaderReset(Loader<List<Download>> loader) {
        // Drops the adapter when the loader's data is no longer valid, so the list shows nothing
        // rather than stale rows.
        this.checkableFragment.showAdapter(null);
    }

    private HeaderFooterAdapter.ItemClickListener<Download> createItemClickListener(final Queue queue) {
        // Layouts without a story fragment get no click listener here, so row clicks only go
        // through the other listener.
        if (this.storyFragment == null) {
            return null;
        }
        return new HeaderFooterAdapter.ItemClickListener<Download>() {
            @Override
            public void onItemClick(Download item) {
                // A null item hides the story pane; otherwise the pane shows the story's show name
                // and the story with the shared queue.
                if (item != null) {
                    DownloadsActivity.this.storyFragment.bindShowName(DownloadsActivity.this, item.story);
                    DownloadsActivity.this.storyFragment.setStoryWithQueue(item.story, item.storyParent, item.storyParentGuid, queue, false);
                    return;
                }
                DownloadsActivity.this.storyFragment.hide();
            }
        };
    }
}
