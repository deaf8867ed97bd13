package com.bratetix.player.fragment;

import android.support.v7.widget.RecyclerView;

import app.adapter.HeaderFooterAdapter;

import com.wbez.app.R;

/**
 * A fragment showing a list of T in a RecyclerView; the rows are redrawn each time the screen
 * returns, so play and download states changed elsewhere show.
 */
public abstract class BaseListFragment<T, VH extends HeaderFooterAdapter.ContentViewHolder> extends BaseFragment {

    protected abstract HeaderFooterAdapter getAdapterBase();

    protected abstract RecyclerView getRecyclerView();

    protected boolean isPhone() {
        // Phone means the is_tablet resource is false.
        return !getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet when the list has not loaded.
        if (getAdapterBase() != null) {
            getAdapterBase().notifyDataSetChanged();
        }
    }
}
