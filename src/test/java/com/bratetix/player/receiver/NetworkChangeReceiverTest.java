/*
 * Tests that a download queued while offline is queued again exactly once when connectivity
 * returns. The shadowed ConnectivityManager first reports a disconnected Wi-Fi network, so
 * DownloadHelper records the download with flag value 4 and sends nothing to the DownloadManager.
 * With MainActivity open, the network is switched to connected and CONNECTIVITY_ACTION is
 * broadcast. The test then waits for flag value 8 and checks that there is one request, made at
 * the story's URL.
 */
package com.bratetix.player.receiver;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.data.Saved;
import app.data.SettingDao;
import app.data.DownloadDao;
import app.data.StoryRepository;

import com.bratetix.player.activity.AppRun;
import com.bratetix.player.activity.MainActivity;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import remote.DownloadHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadFailedOfflineIsEnqueuedOnceWhenTheNetworkReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The network is set to offline before queueing, so the enqueue call sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED));
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(DownloadReceiverTest.story("story-1"), saved);
        Download failed = DownloadHelper.enqueueStory(context, saved.get(), "SHOW", "show-1").toBlocking().single();
        assertEquals(4, failed.flags);
        final DownloadDao downloads = new DownloadDao(context);
        Saved<Download> stored = new Saved<>();
        downloads.saveItem(failed, stored);
        stored.get();
        // No request has reached the shadowed DownloadManager yet.
        assertEquals(0, shadowOf(manager).getRequestCount());
        // the home screen listens while it is open
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        AppRun.start(new Intent(context, MainActivity.class));

        // The shadow is updated before the broadcast, so a receiver that reads the active network
        // sees it as connected.
        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.runUntil(() -> downloads.findItem("story-1").flags == 8);
        // One more virtual second is run after the flag changes, so a second enqueue would have
        // time to show up in the request count.
        AppRun.run(Duration.ofSeconds(1));

        Download retried = downloads.findItem("story-1");
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The retried row's new system id is used to look up the request, and its URI must be the
        // story's original URL.
        assertEquals("http://127.0.0.1:1/story-1.mp3", shadowOf(shadowOf(manager).getRequest(retried.systemId)).getUri().toString());
    }

    private static NetworkInfo network(NetworkInfo.State state) {
        // Creates a Wi-Fi NetworkInfo with subtype 0 and available set to true. Only CONNECTED
        // maps to the CONNECTED detailed state; every other state maps to DISCONNECTED.
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }
}
