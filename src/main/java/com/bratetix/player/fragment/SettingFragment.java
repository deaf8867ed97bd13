/*
 * Builds a settings screen in code: a vertical LinearLayout holding a title bar, then the rows a
 * subclass adds in addSettings. The title bar's back icon asks the host to remove the detail view.
 * Toggle rows write a boolean, and sort rows write a SortOrder name, to the shared preferences
 * under the given key as soon as they change.
 */
package com.bratetix.player.fragment;

import app.image.AppPreferences;
import app.image.SortOrder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bratetix.player.activity.BasePlayerActivity;
import com.bratetix.player.view.MenuPopup;
import com.wbez.app.R;

/**
 * A settings page: a title bar whose back button closes the screen, and rows that write the
 * preferences AppPreferences reads.
 */
public abstract class SettingFragment extends NavigableFragment {

    protected abstract void addSettings(LayoutInflater inflater, ViewGroup rows);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        // Inflated against the layout for its layout params but added by hand, so it is the first
        // child and the rows follow it.
        view.addView(inflater.inflate(R.layout.title_bar, view, false));
        ((TextView) view.findViewById(R.id.titleBarTitle)).setText(R.string.action_settings);
        view.findViewById(R.id.titleBarBackIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigate(SettingFragment.this, BasePlayerActivity.NavigationAction.REMOVE_DETAIL, null);
            }
        });
        // Subclasses add rows straight into the same LinearLayout, below the title bar.
        addSettings(inflater, view);
        return view;
    }

    protected void addToggle(ViewGroup rows, @StringRes int label, final String key, boolean checked) {
        Switch toggle = new Switch(rows.getContext());
        int margin = getResources().getDimensionPixelSize(R.dimen.margin);
        toggle.setPadding(margin, margin, margin, margin);
        toggle.setText(label);
        toggle.setChecked(checked);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                AppPreferences.getPreferences(button.getContext()).edit().putBoolean(key, isChecked).apply();
            }
        });
        rows.addView(toggle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void addSort(LayoutInflater inflater, ViewGroup rows, @StringRes final int label, final String key, SortOrder sortOrder) {
        final TextView row = (TextView) inflater.inflate(R.layout.menu_item, rows, false);
        showSort(row, label, sortOrder);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MenuPopup, anchored to the row, is built on each click.
                new MenuPopup(row, new MenuPopup.MenuListener() {
                    @Override
                    public void onMenuItemSelected(SortOrder sortOrder) {
                        // Saved as the enum constant's name. The row text is refreshed right away
                        // so it matches the stored choice.
                        AppPreferences.getPreferences(row.getContext()).edit().putString(key, sortOrder.name()).apply();
                        showSort(row, label, sortOrder);
                    }
                }).show();
            }
        });
        rows.addView(row);
    }

    private void showSort(TextView row, @StringRes int label, SortOrder sortOrder) {
        // The row text is the label, a colon and the order's own label, e.g. "Sort: Newest" for
        // the labels "Sort" and "Newest".
        row.setText(getString(label) + ": " + getString(sortOrder.labelRes));
    }
}
