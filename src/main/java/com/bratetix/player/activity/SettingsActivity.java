/*
 * Hosts one settings fragment, chosen by the int extra "extra_setting": 1, also the default, gives
 * general settings and 2 gives audio settings. start() goes through startForResult with no request
 * code, which launches without a result. The fragment is added to showDetailFrame with the tag
 * "SettingFragment" before slideIn() runs, and a REMOVE_DETAIL navigation from a fragment finishes
 * the activity.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.bratetix.player.fragment.AudioSettingsFragment;
import com.bratetix.player.fragment.GeneralSettingsFragment;
import com.bratetix.player.fragment.SettingFragment;
import com.wbez.app.R;

public class SettingsActivity extends SlideInActivity implements BasePlayerActivity.NavigationListener {
    private SettingFragment settingsFragment;

    public static void start(Activity activity, int type) {
        startForResult(activity, type, null);
    }

    public static void startForResult(Activity activity, int type, Integer requestCode) {
        final Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("extra_setting", type);
        // A non-null request code starts the activity for a result that the caller receives under
        // that code.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            // If the extra is missing, mode is 1, so the general settings fragment is shown.
            int mode = getIntent().getIntExtra("extra_setting", 1);

            setContentView(R.layout.activity_settings);
            subscribeNotifications();

            switch (mode) {
                case 1: settingsFragment = GeneralSettingsFragment.newInstance(); break;
                case 2:
                    settingsFragment = AudioSettingsFragment.newInstance();
                    break;
            }

            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.showDetailFrame, settingsFragment, "SettingFragment")
                    .commit();
            slideIn();
        }
    }

    @Override
    public void onNavigate(Fragment source, BasePlayerActivity.NavigationAction action, Object data) {
        // Only REMOVE_DETAIL closes the screen. Other navigation actions are ignored.
        if (action == BasePlayerActivity.NavigationAction.REMOVE_DETAIL) {
            finish();
        }
    }
}
