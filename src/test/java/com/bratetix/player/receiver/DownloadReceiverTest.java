/*
 * Robolectric tests of the download-completion receiver, end to end. Each test saves a story,
 * queues it with DownloadHelper, stores the Download row, then marks the shadowed DownloadManager
 * request successful and sends ACTION_DOWNLOAD_COMPLETE with its system id. The receiver's
 * getDownloads stream and the stored flags are polled with AppRun.runUntil. The first test goes on
 * to play the download from the downloads screen through a bound MediaPlayerService. The second
 * test holds the DBFlow transaction queue with a blocking transaction while the broadcast is
 * handled. The story factory is shared with NetworkChangeReceiverTest.
 */
package com.bratetix.player.receiver;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import app.data.PlaylistDao;
import app.data.Saved;
import app.data.SettingDao;
import app.data.DownloadDao;
import app.data.StoryRepository;
import app.model.PlaybackController;

import com.bratetix.player.activity.AppRun;
import com.bratetix.player.activity.DownloadsActivity;
import com.bratetix.player.database.model.CpmDataModel;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.fragment.CheckableItemFragment;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.wbez.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import remote.DownloadHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the playback test; it stays null in the other test, so closePlayer does nothing
     * there.
     */
    private ServiceController<MediaPlayerService> service;

    @After
    public void closePlayer() {
        if (service != null) {
            // The player is closed through the shared controller before the service it was bound
            // to is destroyed.
            PlaybackController.getInstance().closePlayer();
            service.destroy();
        }
    }

    @Test
    public void completedDownloadIsMarkedAndPlaysFromItsFile() throws Exception {
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(story("story-1"), saved);
        // RxJava's toBlocking().single() blocks until the Observable emits exactly one item and
        // completes, and throws if it emits none or more than one.
        Download download = DownloadHelper.enqueueStory(context, saved.get(), "SHOW", "show-1").toBlocking().single();
        // With the default shadowed connectivity the new download carries flag value 8;
        // NetworkChangeReceiverTest sees 4 when it queues offline.
        assertEquals(8, download.flags);
        final DownloadDao downloads = new DownloadDao(context);
        Saved<Download> stored = new Saved<>();
        downloads.saveItem(download, stored);
        stored.get();

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request is looked up by the download's system id and marked successful, so a
        // status query on that id reports a finished download.
        shadowOf(shadowOf(manager).getRequest(download.systemId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The download's showFile is filled with 16000 * 10 = 160,000 zero bytes, so a file exists
        // at the path that playback is later expected to use.
        try (FileOutputStream file = new FileOutputStream(download.showFile)) {
            file.write(new byte[16000 * 10]);
        }
        final List<CpmDataModel> announced = new ArrayList<>();
        // Subscribing before the broadcast is sent lets the list collect whatever the receiver
        // emits while it handles it.
        DownloadReceiver.getDownloads().subscribe(announced::add);
        // setPackage makes the broadcast explicit to the app's own package.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.systemId));
        // Waits for two things: an announcement, and the stored row's flags changing from 8 to 2.
        AppRun.runUntil(() -> !announced.isEmpty() && downloads.findItem("story-1").flags == 2);

        service = Robolectric.buildService(MediaPlayerService.class).create();
        Intent player = new Intent(context, MediaPlayerService.class);
        // Robolectric then answers the app's bindService for this intent with the created
        // service's binder, so the player code reaches a real service instance.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                player, player.getComponent(), service.get().onBind(player));
        Saved<CpmKeyValue> loaded = new Saved<>();
        new SettingDao(context).saveBoolean("LOAD_CMS_SHOWS", true, loaded);
        loaded.get();
        DownloadsActivity activity = (DownloadsActivity) AppRun.start(new Intent(context, DownloadsActivity.class));
        final CheckableItemFragment list = activity.findFragment(R.id.CheckableItemFragment);
        // The play-all button acts on the list's adapter, so the test waits until the adapter has
        // been set.
        AppRun.runUntil(() -> list.getAdapter() != null);
        list.getPlayAllButton().performClick();

        final PlaybackController controller = PlaybackController.getInstance();
        AppRun.runUntil(() -> controller.isPlaying("story-1"));
        // The playable's URI must be the local file, not the story's remote URL, and the playable
        // itself must be the Download record.
        assertEquals(download.showFile, controller.getPlayerState().getPlayable().getPlaybackUri());
        assertTrue(controller.getPlayerState().getPlayable() instanceof Download);
    }

    @Test
    public void lastStoryOfAPlaylistToFinishAnnouncesThePlaylistWhileDatabaseWritesQueue() throws Exception {
        Saved<CpmStory> saved = new Saved<>();
        new StoryRepository(context).saveStory(story("story-1"), saved);
        CpmPlaylist playlist = new CpmPlaylist();
        playlist.guid = "playlist-1";
        playlist.title = "Rainy day";
        playlist.stories = new ArrayList<>(Collections.singletonList(saved.get()));
        // Flag value 4 is set on the playlist before it is saved.
        playlist.updateFlag(true, 4);
        Saved<CpmPlaylist> savedPlaylist = new Saved<>();
        new PlaylistDao(context).savePlaylist(playlist, savedPlaylist);
        savedPlaylist.get();
        // The download is queued with the "PLAYLIST" kind and the playlist's guid instead of a
        // show.
        Download download = DownloadHelper.enqueueStory(context, saved.get(), "PLAYLIST", "playlist-1").toBlocking().single();
        Saved<Download> stored = new Saved<>();
        new DownloadDao(context).saveItem(download, stored);
        stored.get();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(download.systemId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        final List<CpmDataModel> announced = new ArrayList<>();
        DownloadReceiver.getDownloads().subscribe(announced::add);

        // a slow write holds the database queue while the completion is handled
        final CountDownLatch slowWrite = new CountDownLatch(1);
        // This transaction blocks on the latch, keeping DBFlow's transaction queue busy until
        // countDown runs, so any writes queued meanwhile wait behind it.
        TransactionManager.getInstance().addTransaction(new BaseTransaction<Void>() {
            @Override
            public Void onExecute() {
                try {
                    slowWrite.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt status that await cleared when it threw.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        });
        try {
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download.systemId));
            AppRun.runUntil(() -> !announced.isEmpty());
        } finally {
            slowWrite.countDown();
        }
        // The first item announced is expected to be the playlist, not the story.
        assertEquals("playlist-1", ((CpmPlaylist) announced.get(0)).guid);
    }

    public static CpmStory story(String guid) {
        CpmStory story = new CpmStory();
        story.storyGuid = guid;
        story.show = new CpmShow("show-1");
        story.displayTitle = "Story " + guid;
        story.url = "http://127.0.0.1:1/" + guid + ".mp3";
        story.publishDate = new Date();
        story.endTime = 10000;
        story.flags = 1;
        return story;
    }
}
