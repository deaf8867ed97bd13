/*
 * Builds the download settings page: a Wi-Fi-only switch and a download sort row. Each starts from
 * the value AppPreferences holds now and writes changes back under its key.
 */
package com.bratetix.player.fragment;

import app.image.AppPreferences;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.wbez.app.R;

/**
 * Settings of the downloads: Wi-Fi only and their sort order.
 */
public class AudioSettingsFragment extends SettingFragment {

    public static AudioSettingsFragment newInstance() {
        return new AudioSettingsFragment();
    }

    @Override
    protected void addSettings(LayoutInflater inflater, ViewGroup rows) {
        // Rows appear in the order they are added, below the title bar.
        addToggle(rows, R.string.wifiOnly, AppPreferences.KEY_WIFI_ONLY, AppPreferences.isWifiOnly(getActivity()));
        addSort(inflater, rows, R.string.downloadSort, AppPreferences.KEY_DOWNLOAD_SORT, AppPreferences.getDownloadSort(getActivity()));
    }
}
