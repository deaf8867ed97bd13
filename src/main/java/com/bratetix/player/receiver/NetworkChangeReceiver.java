/*
 * On each connectivity broadcast, the receiver records the current connected state on the
 * application object. When the application still believed it was online but the device is now
 * disconnected, it first publishes an OfflineDialog on a static relay. When the device is
 * connected, it reads the downloads stored with flag 4 on an io thread, restarts each one through
 * DownloadHelper using the wifi-only preference, and saves each Download that is emitted.
 * OfflineDialog counts stored downloads off the main thread, then builds an alert on the main
 * thread whose message and extra button depend on the downloads and on airplane mode.
 */
package com.bratetix.player.receiver;

import app.db.UnsubscribeSubscriber;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.data.DownloadDao;

import app.image.AppPreferences;
import app.image.NetworkUtils;

import remote.DownloadHelper;

import com.jakewharton.rxrelay.PublishRelay;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.activity.BasePlayerActivity;
import com.bratetix.player.activity.DownloadsActivity;
import com.bratetix.player.common.BaseDialog;
import com.bratetix.player.database.model.Download;
import com.wbez.app.R;

public class NetworkChangeReceiver extends BroadcastReceiver {

    // Emits a dialog to show when the connection is lost.
    private static PublishRelay<OfflineDialog> offlineSubject = PublishRelay.create();

    /**
     * Being a PublishRelay, subscribers only receive dialogs published after they subscribe;
     * nothing is replayed.
     */
    public static Observable<? extends BaseDialog> getOfflineDialogs() {
        return offlineSubject.asObservable();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The application flag is checked before it is cleared, so only the first offline
        // broadcast after being online emits a dialog; later offline broadcasts find the flag
        // already false.
        if (!NetworkUtils.isNetworkConnected(context) && CPMApplication.getInstance().isNetworkAvailable()) {
            CPMApplication.getInstance().setNetworkAvailable(false);
            offlineSubject.call(new OfflineDialog());
        }

        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);

        // This is written on every broadcast, so the flag also returns to true once connectivity
        // comes back, which re-arms the offline dialog above.
        CPMApplication.getInstance().setNetworkAvailable(isNetworkConnected);

        if (isNetworkConnected) {

            // Restart the queued downloads
            Observable.defer(new Func0<Observable<Download>>() {
                @Override
                public Observable<Download> call() {

                    DownloadDao dao = new DownloadDao(context);
                    // Deferring runs the DAO query at subscription time on the io thread; an empty
                    // result completes without restarting anything.
                    return Observable.from(dao.getByFlags(4));
                }
            })
            .subscribeOn(Schedulers.io())
            .flatMap(new Func1<Download, Observable<Download>>() {

                @Override
                public Observable<Download> call(final Download download) {

                    DownloadHelper downloader = new DownloadHelper(context);

                    // flatMap merges every restarted download, so emissions from several downloads
                    // may interleave; the wifi-only preference is read again for each download.
                    return downloader.downloadEntity(download, AppPreferences.isWifiOnly(context));
                }
            })
            .subscribe(new UnsubscribeSubscriber<Download>() {

                @Override
                public void onNext(Download download) {
                    saveDownload(download);
                }

                // There is no observeOn, so this save runs on whatever thread downloadEntity emits
                // on.
                public void saveDownload(final Download download) {

                    DownloadDao dao = new DownloadDao(context);
                    dao.saveItem(download, null);
                }
            });
        }
    }

    /**
     * Dialog that explains the lost connection and offers a route to downloads or settings,
     * depending on what the device has.
     */
    public static class OfflineDialog extends BaseDialog {

        @Override
        protected void display(final BasePlayerActivity activity, final DialogInterface.OnClickListener listener) {

            // The dialog is not cancelable, so it closes only through a button; OK forwards to the
            // listener supplied by BaseDialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, listener);

            // The count query is registered with the activity as one of its subscriptions.
            activity.addSubscription(
                    Observable.defer(new Func0<Observable<Integer>>() {

                        @Override
                        public Observable<Integer> call() {

                            DownloadDao dao = new DownloadDao(activity);

                            // Counting touches the database, so it is done on the io scheduler
                            // before switching to the main thread.
                            return Observable.just(dao.getAll().size());
                        }

                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer size) {
                            showDialog(size);
                        }

                        // The branches are checked in order, so existing downloads take precedence
                        // over the airplane-mode hint.
                        public void showDialog(Integer size) {

                            DownloadDao dao = new DownloadDao(activity);

                            // With downloads available, point the user to them
                            if (dao.getAll().size() > 0) {

                                builder.setMessage(R.string.offlineCheckDownloads);

                                // There is no Downloads button when the user is already on
                                // DownloadsActivity.
                                if (!(activity instanceof DownloadsActivity)) {
                                    builder.setNegativeButton(R.string.downloads, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, DownloadsActivity.class);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.enter_from_right, R.anim.no_move);
                                        }
                                    });
                                }

                            }
                            // If a user has no downloads and airplane mode is on, send them to the settings
                            else if (NetworkUtils.isAirplaneModeOn(activity)) {
                                // The settings button opens the general system settings screen.
                                builder.setMessage(R.string.turnOffAirplaneMode).setNegativeButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                                    }
                                });
                            }
                            // Otherwise show the no-downloads message
                            else {
                                builder.setMessage(R.string.offlineCheckNoDownloads);
                            }

                            builder.show();
                        }

                })
            );
        }
    }
}
