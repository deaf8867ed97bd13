package com.bratetix.player.receiver;

import app.data.DownloadRepository;
import app.data.PlaylistDao;
import app.data.DownloadDao;

import remote.DownloadHelper;

import app.db.UnsubscribeSubscriber;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.rxrelay.PublishRelay;
import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import com.bratetix.player.database.model.CpmDataModel;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;

/**
 * Receiver for the system DOWNLOAD_COMPLETE broadcast sent to this package.
 *
 * It stores the download status on the matching item and announces finished stories,
 * or the playlist once all of its stories are downloaded.
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Broadcasts a signal when a download is complete.
     */
    private static final PublishRelay<CpmDataModel> downloads = PublishRelay.create();

    /**
     * @return an observable that updates when a download is complete.
     */
    public static Observable<CpmDataModel> getDownloads(){
        return downloads.asObservable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only completion broadcasts addressed to this package are handled; others are ignored.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                && context.getPackageName().equals(intent.getPackage())) {

            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing id yields -1, so there is nothing to look up.
            if (downloadId != -1) {

                final PlaylistDao playlistDao = new PlaylistDao(context);
                final DownloadHelper helper = new DownloadHelper(context);
                final DownloadRepository downloadRepository = new DownloadDao(context);

                // The status lookup and database write run inside a deferred observable, so they
                // happen on the scheduler below and not on the broadcast thread.
                Observable.defer(new Func0<Observable<Download>>() {

                    @Override
                    public Observable<Download> call() {

                        int status = helper.getDownloadStatus(downloadId);
                        Download download = downloadRepository.findItemById(downloadId);

                        // A completed id with no stored item is passed on as null; the subscriber
                        // drops it.
                        if (download != null) {
                            download.flags = status;
                            downloadRepository.saveItem(download, null);
                        }

                        return Observable.just(download);
                    }

                })
                .subscribeOn(Schedulers.io())
                .subscribe(new UnsubscribeSubscriber<Download>() {

                    @Override
                    public void onNext(Download download) {
                        handleDownload(download);
                    }

                    public void handleDownload(Download download) {

                        // Only status 2 is announced; any other stored status is saved but stays
                        // silent.
                        if (download != null && download.flags == 2) {

                            if (download.storyParent.equals("PLAYLIST")) {

                                CpmPlaylist playlist = playlistDao.findPlaylist(download.storyParentGuid);
                                // A story whose playlist is missing, has no stories, or lacks flag
                                // 4 is announced on its own.
                                if (playlist != null && playlist.stories != null && playlist.hasFlagSet(4)) {

                                    boolean allDownloadsComplete = true;
                                    for (int i = 0; i < playlist.stories.size(); i++) {

                                        CpmStory s = playlist.stories.get(i);
                                        // The finished story's own status write may still be
                                        // queued, so that story is taken as it is here.
                                        Download item = s.storyGuid.equals(download.story.storyGuid) ? download : downloadRepository.findItem(s.storyGuid);

                                        // Stops at the first story not stored yet or not at status
                                        // 2, so one unfinished story holds back the playlist signal.
                                        if (item == null || item.flags != 2) {
                                            allDownloadsComplete = false;
                                            break;
                                        }
                                    }

                                    if (allDownloadsComplete) {
                                        playlist.updateFlag(true, 2);
                                        playlistDao.savePlaylist(playlist, null);
                                        downloads.call(playlist);
                                    }

                                    // A playlist story never announces itself; only the whole
                                    // playlist is announced, once every story is done.
                                    return ;
                                }
                            }

                            downloads.call(download);
                        }
                    }
                });
            }
        }
    }
}
