/*
 * Shows the list of shows from a ShowsLoader in a RecyclerView with a fast scroller, and tracks
 * one selected show by its guid. onCreateView builds the views with the list hidden and a progress
 * bar showing. onActivityCreated restores any saved guid, installs a layout manager that toggles
 * the fast scroller, and starts the loader. onLoadFinished passes the result to showShows, which
 * builds a fresh adapter and applies the selection. selectedShowId is shared by selectShow, the
 * saved state and showShows, so a show requested before the data arrives is selected once the list
 * loads.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.ShowAdapter;

import decoration.ItemDecoration;

import app.loader.LoaderType;
import app.loader.ShowsLoader;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.view.FastScroller;
import com.wbez.app.R;

import java.util.List;

/**
 * Implements ItemClickListener so the adapter can report row selections back here. The raw
 * LoaderCallbacks type means onLoadFinished receives an Object, which it casts.
 */
public class ShowListFragment extends BaseFragment implements HeaderFooterAdapter.ItemClickListener<CpmShow>,
            LoaderManager.LoaderCallbacks {
    private RecyclerView recyclerView;
    private FastScroller fastScroller;

    private ShowAdapter adapter;
    /**
     * Handed to each new adapter, which also receives this fragment as its second listener.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmShow> clickListener;
    /**
     * Receives forwarded onItemClick calls. Selection is also applied in showShows only while this
     * is non-null.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmShow> selectionListener;

    /**
     * Supplies both the loader id, through getIndex, and the argument given to ShowsLoader.
     */
    private LoaderType showType = LoaderType.SHOWS;
    /**
     * Guid of the show to select. It is set by selectShow or restored from saved state, and read
     * when showShows builds an adapter.
     */
    private String selectedShowId;
    /**
     * Read only when an adapter is built, so a change takes effect on the next load.
     */
    private boolean allowSingleColumn = true;
    private ProgressBar progressBar;
    /**
     * Kept here so that adapters created later by showShows get the same setting.
     */
    private boolean narrow;


    public void setSelectionListener(HeaderFooterAdapter.ItemClickListener<CpmShow> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setClickListener(HeaderFooterAdapter.ItemClickListener<CpmShow> clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fast_scroller_recycle_view, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerlistView);
        // List and fast scroller stay hidden until showShows swaps them for the progress bar.
        recyclerView.setVisibility(View.GONE);
        recyclerView.addItemDecoration(new ItemDecoration(getActivity()));
        recyclerView.setHasFixedSize(false);

        recyclerView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        // With change animations off, rows redrawn after a selection or narrow change are not
        // cross-faded.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);
        fastScroller.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.listBusy);
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected row's guid, despite the key name "selectedPosition".
        // onActivityCreated reads it back into selectedShowId. Nothing is saved when the adapter
        // returns no item at that position.
        if (adapter != null) {
            CpmShow show = adapter.getItemAt(adapter.getSelectedPosition());
            if (show != null) {
                outState.putString("selectedPosition", show.guid);
            }
        }
    }


    /**
     * Null or empty ids are ignored. The id is stored even with no adapter, so showShows applies
     * it later. If the adapter cannot find it (a negative position), the current selection and
     * scroll stay unchanged.
     */
    public void selectShow(String showId) {
        if (!TextUtils.isEmpty(showId)) {
            selectedShowId = showId;

            if (adapter != null) {
                int selectionPosition = adapter.findPositionById(showId);

                if (selectionPosition >= 0) {
                    adapter.setSelectedPosition(selectionPosition);
                    recyclerView.scrollToPosition(selectionPosition);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            selectedShowId = savedInstanceState.getString("selectedPosition");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false) {


            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

                super.onLayoutChildren(recycler, state);

                // The item count is compared with the visible range only while the first row is at
                // the top. For example, rows 0 to 9 visible out of 30 gives a range of 10, and 30
                // > 10 shows the scroller; 8 rows all visible hides it. A value of -1 (no visible
                // rows) hides it. Any other first position leaves the visibility as it is.
                int firstPos = findFirstVisibleItemPosition();

                if (firstPos == 0) {
                    int lastPos = findLastVisibleItemPosition();
                    int visibleRange = (lastPos - firstPos) + 1;
                    int itemCount = recyclerView.getAdapter().getItemCount();

                    fastScroller.setVisibility(itemCount > visibleRange ? View.VISIBLE : View.GONE);
                } else if (firstPos == -1) {
                    fastScroller.setVisibility(View.GONE);
                }
            }
        });

        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViewsToUse(R.layout.fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        // initLoader reuses an existing loader with this id, so across a configuration change the
        // last result is delivered again rather than reloaded.
        getLoaderManager().initLoader(showType.getIndex(), null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showShows(loader, (List<CpmShow>) data);
    }

    @Override
    public void onDestroy() {

        // Disposables are released before the reference is dropped.
        if (adapter != null) {
            adapter.clearDisposables();
            adapter = null;
        }

        super.onDestroy();
    }

    public void setNarrow(boolean narrow) {
        this.narrow = narrow;

        // A full rebind applies the new width mode to every visible row.
        if (adapter != null) {
            adapter.setNarrow(narrow);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(CpmShow item) {
        if (selectionListener != null) {
            selectionListener.onItemClick(item);
        }
    }

    @Override
    public Loader<List<CpmShow>> onCreateLoader(int id, Bundle args) {

        return new ShowsLoader(getActivity(), showType);
    }


    public void showShows(Loader<List<CpmShow>> loader, List<CpmShow> dataSet) {

        // The scroller is shown here, but the layout manager may hide it again on the next layout
        // pass if every row fits.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);

        // Rows are compact only on phones, and only while single column is allowed.
        boolean compact = (allowSingleColumn && !getResources().getBoolean(R.bool.is_tablet));

        // Each load builds a new adapter, so the old one's disposables are cleared first.
        if (adapter != null) {
            adapter.clearDisposables();
        }

        adapter = new ShowAdapter(dataSet, compact, clickListener, this);
        adapter.setNarrow(narrow);
        this.recyclerView.setAdapter(adapter);

        // With no stored id, position 0 is selected. Otherwise the found position is used, which
        // can be negative. For example, with 5 shows and the id at index 3, row 3 is selected and
        // scrolled to. An empty list selects nothing, because 0 > 0 fails.
        int selectionPosition = TextUtils.isEmpty(this.selectedShowId) ? 0 :
                adapter.findPositionById(this.selectedShowId);

        if (selectionListener != null && dataSet.size() > selectionPosition &&
                selectionPosition >= 0) {
            adapter.setSelectedPosition(selectionPosition);
            recyclerView.scrollToPosition(selectionPosition);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // The RecyclerView lets go of the adapter before its resources are cleared.
        this.recyclerView.setAdapter(null);

        if (adapter != null) {
            adapter.clearDisposables();
            adapter = null;
        }
    }

    /**
     * Affects only adapters created after this call.
     */
    public void setAllowSingleColumn(Boolean allow) {
        allowSingleColumn = allow;
    }
}
