/*
 * Loads explore rows through a loader and adds them as plain child views of a LinearLayout rather
 * than a scrolling list. The layout_height the fragment is declared with in XML sets fullScreen in
 * onInflate. onCreateView then uses fullScreen to choose the layout, row limit, navigation row and
 * navigation style. Each load result goes to bindExplore, which creates or refreshes an
 * ExploreRowAdapter, removes the old rows, and inflates and binds one view per adapter item. Taps
 * come back through the ExploreItemListener methods, which open the matching screen. The adapter's
 * subscriptions are disposed on loader reset and on destroy.
 */
package com.bratetix.player.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.adapter.ExploreRowAdapter;
import app.image.ViewAnimations;
import app.loader.ExploreLoader;
import app.loader.LoaderType;

import com.bratetix.player.activity.MainActivity;
import com.bratetix.player.activity.PlaylistActivity;
import com.bratetix.player.activity.ShowsActivity;
import com.bratetix.player.activity.StoryActivity;
import com.bratetix.player.activity.TopicActivity;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.wbez.app.R;

import java.util.List;

/**
 * The explore screen. It shows the explore rows either full screen or as a shorter embedded list, depending on the
 * layout height it is inflated with.
 */

public class ExploreFragment extends BaseFragment implements ExploreRowAdapter.ExploreItemListener,
        LoaderManager.LoaderCallbacks<List<CpmExplore>> {
    private LinearLayout container;
    private ExploreRowAdapter exploreAdapter;
    /**
     * The index of this type is also used as the loader id.
     */
    private LoaderType loaderType = LoaderType.EXPLORE;
    private int maxRows, cellSize;
    private int navigationStyle;
    private int cellsPerRow;
    private int navigationRow;
    /**
     * Defaults to true, so a fragment built in code rather than inflated from XML uses the
     * full-screen layout.
     */
    private boolean fullScreen = true;

    @Override
    public void onLoadFinished(Loader<List<CpmExplore>> loader, List<CpmExplore> exploreResult) {
        bindExplore(loader, exploreResult);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        readLayoutAttributes(context, attrs);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Both onInflate overloads call readLayoutAttributes, so fullScreen is set whichever of
        // the two the platform calls.
        readLayoutAttributes(activity, attrs);
    }

    private void readLayoutAttributes(Context context, AttributeSet attrs) {
        // The default is MATCH_PARENT, so a missing layout_height also counts as full screen.
        // wrap_content or a fixed height gives the embedded layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
        fullScreen = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT) ==
                ViewGroup.LayoutParams.MATCH_PARENT;
        typedArray.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (fullScreen) {
            view = inflater.inflate(R.layout.fragment_explore_full, container, false);
            // Full screen puts no limit on rows and passes navigation style 0, while the embedded
            // list uses style 3 on tablets and 2 otherwise.
            maxRows = Integer.MAX_VALUE;
            navigationRow = getResources().getInteger(R.integer.navigationRow);
            navigationStyle = 0;
            MainActivity.setupPrivacyPolicyHelp(view);
        } else {
            view = inflater.inflate(R.layout.fragment_explore, container, false);
            maxRows = getResources().getInteger(R.integer.replayerExploreRows);
            navigationRow = getResources().getInteger(R.integer.replayerNavigationRow);
            navigationStyle = getResources().getBoolean(R.bool.is_tablet) ? 3 : 2;
        }
        this.container = (LinearLayout) view.findViewById(R.id.linearLayout);
        int margin = getResources().getDimensionPixelSize(R.dimen.smallerMargin);
        cellsPerRow = getResources().getInteger(R.integer.exploreCellsPerRow);
        // The column width is the size of each cell.
        cellSize = ViewAnimations.calculateColumnWidth(getActivity(), margin, cellsPerRow);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.background_explore));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id and delivers its data to
        // onLoadFinished. Only when there is none does it call onCreateLoader.
        getLoaderManager().initLoader(loaderType.getIndex(), null, this);
    }

    @Override
    public void onDestroy() {
        if (exploreAdapter != null) {
            // Subscriptions are disposed before the adapter is dropped, so none outlive the
            // fragment.
            exploreAdapter.disposeSubscriptions();
            exploreAdapter = null;
        }
        super.onDestroy();
    }

    private void clearViews() {
        int childCount = container.getChildCount();
        // in full screen mode the last child view is kept
        if (childCount > (fullScreen ? 1 : 0)) {
            int viewCount = fullScreen ? childCount - 1 : childCount;
            container.removeViews(0, viewCount);
        }
    }

    @Override
    public Loader<List<CpmExplore>> onCreateLoader(int id, Bundle args) {
        return new ExploreLoader(getActivity(), loaderType, null);
    }

    public void bindExplore(Loader<List<CpmExplore>> loader, List<CpmExplore> exploreItems) {
        // The first load builds the adapter. Later loads reuse it, resetting the items and every
        // layout setting before notifying.
        if (exploreAdapter == null) {
            exploreAdapter = new ExploreRowAdapter(exploreItems, cellsPerRow,
                    navigationRow, maxRows, cellSize, navigationStyle, this);
        } else {
            exploreAdapter.setItems(exploreItems);
            exploreAdapter.setMaxCellsPerRow(cellsPerRow);
            exploreAdapter.setNavRowIndex(navigationRow);
            exploreAdapter.setCellWidth(cellSize);
            exploreAdapter.setMaxRows(maxRows);
            exploreAdapter.setNavigationStyle(navigationStyle);
            exploreAdapter.notifyDataSetChanged();
        }
        clearViews();
        // Each row gets a new holder, with no recycling. Inserting at index i keeps the rows in
        // order and places them before the kept last child in full-screen mode.
        int itemCount = exploreAdapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            ExploreRowAdapter.ExploreRowHolder h = exploreAdapter.createViewHolder(container, 0);
            exploreAdapter.bindViewHolder(h, i);
            container.addView(h.itemView, i);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<CpmExplore>> loader) {
        if (exploreAdapter != null) {
            exploreAdapter.disposeSubscriptions();
            exploreAdapter = null;
        }
        clearViews();
    }

    @Override
    public void onStorySelected(CpmStory story, boolean autoplay) {
        // showGuid is null when the story has no show, but it is only used in the branch that
        // requires a show.
        String showGuid = story.show != null ? story.show.guid : null;
        // Only shows with flag 1 set open the show screen. Other stories open the story screen
        // with the story guid, and autoplay is not passed on.
        if (story.show != null && story.show.isFlagSet(1)) {
            ShowsActivity.startShows(getActivity(), showGuid, story.storyGuid, autoplay);
        } else {
            StoryActivity.startStory(getActivity(), story.getPlayableId(), null, true);
        }

    }

    @Override
    public void onShowSelected(CpmShow show, boolean autoplay) {
        ShowsActivity.startShows(getActivity(), show.guid, null, autoplay);
    }

    @Override
    public void onPlaylistSelected(CpmPlaylist item, boolean autoplay) {
        // autoplay is not used here or in onTopicSelected.
        PlaylistActivity.start(getActivity(), item.guid);
    }

    @Override
    public void onTopicSelected(CpmTopic topic, boolean autoplay) {
        TopicActivity.start(getActivity(), topic.topicGuid);
    }
}
