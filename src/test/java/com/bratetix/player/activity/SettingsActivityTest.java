/*
 * Follows the wi-fi only switch from the downloads screen through settings to the system download
 * request. The setting starts on, and the switch is found by its label in the settings view tree.
 * Clicking the switch must turn the preference off, and a story enqueued afterwards must produce a
 * DownloadManager request that allows metered networks. The settings screen is then closed through
 * its back icon.
 */
package com.bratetix.player.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import app.data.Saved;
import app.data.SettingDao;
import app.data.StoryRepository;
import app.image.AppPreferences;

import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.receiver.DownloadReceiverTest;
import com.wbez.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remote.DownloadHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiOnlyToggleOfTheDownloadsSettingsReachesTheDownloadRequest() throws Exception {
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        // This is a precondition: wi-fi only must be on by default, or clicking the switch below
        // would turn it on instead of off.
        assertTrue(AppPreferences.isWifiOnly(context));
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(DownloadReceiverTest.story("story-1"), saved);

        DownloadsActivity downloads = (DownloadsActivity) AppRun.start(new Intent(context, DownloadsActivity.class));
        downloads.findViewById(R.id.titleBarSettings).performClick();
        // The settings click only records the intent with the shadow activity, so the test starts
        // that recorded intent itself.
        SettingsActivity settings = (SettingsActivity) AppRun.start(shadowOf(downloads).getNextStartedActivity());
        // The settings list may fill in later, so the test waits until the labelled switch exists
        // before using it.
        AppRun.runUntil(() -> wifiOnly(settings.findViewById(R.id.showDetailFrame)) != null);
        Switch toggle = wifiOnly(settings.findViewById(R.id.showDetailFrame));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(AppPreferences.isWifiOnly(context));

        // toBlocking().single() waits for the enqueue to emit exactly one result. Its systemId is
        // the key used to look up the request in the shadow DownloadManager.
        long id = DownloadHelper.enqueueStory(context, saved.get(), "SHOW", "show-1").toBlocking().single().systemId;
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // With wi-fi only turned off, the request must allow metered networks.
        assertTrue(shadowOf(shadowOf(manager).getRequest(id)).getAllowedOverMetered());

        settings.findViewById(R.id.titleBarBackIcon).performClick();
        AppRun.runUntil(settings::isFinishing);
    }

    /**
     * Searches the tree depth-first for a Switch whose text matches R.string.wifiOnly, so the
     * first match in child order wins. It returns null when there is no match, which is the
     * condition the wait above polls on.
     */
    private Switch wifiOnly(View view) {
        if (view instanceof Switch && context.getString(R.string.wifiOnly).contentEquals(((Switch) view).getText())) {
            return (Switch) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Switch found = wifiOnly(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
