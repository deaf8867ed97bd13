/*
 * Queues story audio files with the Android DownloadManager and reports on them. A Download entity
 * is built for a story or playlist item. Playlist URLs are resolved to a concrete stream URL
 * first. A request is then enqueued with a file path in a shared download directory, and the
 * system download id and a status flag are recorded on the entity. Static helpers query a system
 * download's progress and status, and map DownloadManager statuses to the entity's flag values.
 */
package remote;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import app.data.PlaylistDao;
import app.db.CallbackSubject;
import app.image.AppPreferences;
import app.image.NetworkUtils;
import app.image.UrlUtils;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;

import java.io.File;
import java.util.UUID;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class DownloadHelper {
    /**
     * Static, so every instance shares the directory once it has been created.
     */
    private static File cacheDir;

    private final DownloadManager downloadManager;
    private final Context appContext;

    public DownloadHelper(Context context) {
        // The application context is kept so the helper does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Builds a Download for a single story and queues it, using the stored Wi-Fi-only preference.
     */
    public static Observable<Download> enqueueStory(Context context, CpmStory story, String storyParent, String storyParentGuid) {
        final Download entity = new Download();
        entity.story = story;
        entity.downloadGuid = story != null ? story.getPlayableId() : UUID.randomUUID().toString();
        entity.url = story.url;
        // -1 marks an entity that has no system download id yet; enqueue replaces it.
        entity.systemId = -1;
        entity.storyParent = storyParent;
        entity.storyParentGuid = storyParentGuid;

        final boolean wifiOnly = AppPreferences.isWifiOnly(context);
        final DownloadHelper downloadHelper = new DownloadHelper(context);
        return downloadHelper.downloadEntity(entity, wifiOnly);
    }

    /**
     * Marks the playlist, saves it, and queues the story's download. The returned observable emits
     * the Download once both the playlist save and the enqueue have emitted.
     */
    public static Observable<Download> enqueuePlaylist(final Context context, CpmStory story, final CpmPlaylist playlist) {
        final Download entity = new Download();
        entity.story = story;
        entity.downloadGuid = story != null ? story.getPlayableId() : UUID.randomUUID().toString();
        entity.url = story.url;
        entity.systemId = -1;
        entity.storyParent = "PLAYLIST";
        entity.storyParentGuid = playlist.guid;

        playlist.updateFlag(true, 4);

        final CallbackSubject<CpmPlaylist> updatePlaylist = new CallbackSubject<>();
        Observable<CpmPlaylist> playlistObs = updatePlaylist.toObservable();

        // Updates the playlist status
        final PlaylistDao playlistDao = new PlaylistDao(context);
        // The save result arrives through updatePlaylist, whose observable is zipped below.
        playlistDao.savePlaylist(playlist, updatePlaylist);

        final boolean wifiOnly = AppPreferences.isWifiOnly(context);

        // Enqueues the download request
        final DownloadHelper downloadHelper = new DownloadHelper(context);
        Observable<Download> enqueueObs = downloadHelper.downloadEntity(entity, wifiOnly);

        // zip waits for one item from each source and forwards only the Download, so a playlist
        // save that never emits also holds back the download result.
        return Observable.zip(playlistObs, enqueueObs, new Func2<CpmPlaylist, Download, Download>() {
            @Override
            public Download call(CpmPlaylist t1, Download t2) {
                return t2;
            }
        });
    }

    /**
     * Returns an observable that emits the entity once. Any failure is turned into the entity with
     * flags 4 instead of an error, so subscribers never see onError from here; a null download
     * completes empty.
     */
    public Observable<Download> downloadEntity(final Download download, final boolean wifiOnly) {
        if (download == null) {
            return Observable.empty();
        }

        // defer postpones URL resolution and the enqueue until subscription. Exceptions thrown
        // there, such as from getDownloadDir, reach onErrorReturn.
        return Observable.defer(new Func0<Observable<Download>>() {
            @Override
            public Observable<Download> call() {
                return resolveAndDownload(download, wifiOnly);
            }
        }).onErrorReturn(new Func1<Throwable, Download>() {
            @Override
            public Download call(Throwable throwable) {
                download.flags = 4;
                return download;
            }
        });
    }

    /**
     * Playlist URLs are resolved to the stream URL they point to before enqueueing. Other URLs are
     * enqueued as they are.
     */
    public Observable<Download> resolveAndDownload(final Download download, final boolean wifiOnly) {
        final String url = download.url;
        if (UrlUtils.isPlaylistUrl(url)) {
            final Uri uri = Uri.parse(url);
            final Observable<String> obs = UrlUtils.resolveUri(uri);
            if (obs != null) {
                return obs.flatMap(new Func1<String, Observable<Download>>() {
                    @Override
                    public Observable<Download> call(String s) {
                        return Observable.just(enqueue(download, s, wifiOnly));
                    }
                });
            } else {
                // When the playlist URL cannot be resolved, the entity is emitted with flags 4 and
                // nothing is queued.
                download.flags = 4;
                return Observable.just(download);
            }
        } else {
            return Observable.just(enqueue(download, download.url, wifiOnly));
        }
    }

    /**
     * Queues one request with DownloadManager and returns the same entity, updated: flags 4 when
     * there is no network, otherwise the local path, the system id and flags 8.
     */
    private Download enqueue(Download download, String url, boolean wifiOnly) {
        if (!NetworkUtils.isNetworkConnected(appContext)) {
            download.flags = 4;
            return download;
        }

        // The file name is the sanitized URL plus a fixed suffix, inside the shared download
        // directory.
        final Uri destinationUri = Uri.withAppendedPath(
                Uri.fromFile(getDownloadDir()),
                UrlUtils.sanitizePath(url) + ".radioapp");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationUri(destinationUri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setAllowedOverMetered(!wifiOnly)
                .setVisibleInDownloadsUi(false);

        download.showFile = destinationUri.getPath();
        // The id returned by DownloadManager is what getProgress, queryStatus and
        // getDownloadStatus take as systemId.
        download.systemId = downloadManager.enqueue(request);
        // 8 is the same value mapStatus gives STATUS_PENDING.
        download.flags = 8;

        return download;
    }


    /**
     * Reads the total and downloaded byte counts for one system download and returns a percentage.
     */
    public static float getProgress(DownloadManager dm, long systemId) {
        // Progress of the download in percent, or -1 if the download is unknown
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(systemId);
        final Cursor cursor = dm.query(query);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final float totalSize = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    final float soFarSize = cursor.getFloat(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    float progress = 0;
                    if (totalSize > 0) {
                        // Example: 500 of 2000 bytes gives 500 * 100 / 2000 = 25. An unknown
                        // total, which is zero or less, leaves the progress at 0.
                        progress = soFarSize * 100 / totalSize;
                    }
                    // Negative results are clamped to 0, so a known download always gives a value
                    // of 0 or more.
                    return progress > 0 ? progress : 0;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Combines queryStatus and mapStatus, giving the flag value for one system download.
     */
    public int getDownloadStatus(long systemId) {
        return mapStatus(queryStatus(downloadManager, systemId));
    }

    /**
     * Returns the raw DownloadManager COLUMN_STATUS value for one download.
     */
    public static int queryStatus(DownloadManager dm, long systemId) {
        int status = 0;
        final DownloadManager.Query query = new DownloadManager.Query().setFilterById(systemId);
        final Cursor cursor = dm.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }

        // stays 0 when the DownloadManager has no such download
        return status;
    }

    /**
     * Creates the download directory under external storage on first use and caches it. An
     * IllegalStateException is thrown when the directory cannot be created.
     */
    private File getDownloadDir() {
        if (cacheDir == null) {
            final File root = Environment.getExternalStorageDirectory();
            final File downloadDir = new File(root, "RADIOAPP/DOWNLOADS");

            if (!downloadDir.exists()) {
                if (!downloadDir.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: "
                            + downloadDir.getAbsolutePath());
                }
            }

            DownloadHelper.cacheDir = downloadDir;
        }

        return DownloadHelper.cacheDir;
    }

    /**
     * Translates a DownloadManager status into the flag values used on Download: 2 successful, 1
     * paused or running, 8 pending, 4 failed. Any other input, including the 0 from queryStatus,
     * gives 0.
     */
    public static int mapStatus(int status) {
        int m = 0;
        switch (status) {
            case (DownloadManager.STATUS_SUCCESSFUL):
                m = 2;
                break;
            case (DownloadManager.STATUS_PAUSED):
            case (DownloadManager.STATUS_RUNNING):
                m = 1;
                break;
            case (DownloadManager.STATUS_PENDING):
                m = 8;
                break;
            case (DownloadManager.STATUS_FAILED):
                m = 4;
                break;
        }

        return m;
    }

}
