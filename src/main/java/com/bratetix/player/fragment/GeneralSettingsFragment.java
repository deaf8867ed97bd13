/*
 * Builds the playlist settings page: a playlist sort row and a switch for loading new stories.
 * Each shows the value AppPreferences holds and writes changes under its key.
 */
package com.bratetix.player.fragment;

import app.image.AppPreferences;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.wbez.app.R;

/**
 * Settings of your playlist: its sort order and the download of new stories.
 */
public class GeneralSettingsFragment extends SettingFragment {

    public static GeneralSettingsFragment newInstance() {
        return new GeneralSettingsFragment();
    }

    @Override
    protected void addSettings(LayoutInflater inflater, ViewGroup rows) {
        // Rows land in the order they are added, so the sort row comes first.
        addSort(inflater, rows, R.string.playlistSort, AppPreferences.KEY_PLAYLIST_SORT, AppPreferences.getPlaylistSort(getActivity()));
        addToggle(rows, R.string.loadNewStories, AppPreferences.KEY_LOAD_NEW_STORIES, AppPreferences.isLoadNewStories(getActivity()));
    }
}
