package com.bratetix.player.receiver;

import app.db.UnsubscribeSubscriber;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.data.StoryDao;

import app.image.AppPreferences;
import app.image.NetworkUtils;

import remote.DownloadHelper;

import be.b_2;

import bm.c_2;

import bq.d_2;
import bq.e_2;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.activity.BasePlayerActivity;
import com.bratetix.player.activity.DownloadsActivity;
import com.bratetix.player.common.BaseDialog;
import com.bratetix.player.database.model.Download;
import com.wbez.app.R;

public class NetworkChangeReceiver extends BroadcastReceiver {

    // Emits a dialog to show when the connection is lost.
    private static b_2<OfflineDialog> offlineSubject = b_2.a();

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The dialog is emitted only on a transition from available to lost, so repeated
        // broadcasts while offline do not stack dialogs.
        if (!NetworkUtils.isNetworkConnected(context) && CPMApplication.getInstance().isNetworkAvailable()) {
            CPMApplication.getInstance().setNetworkAvailable(false);
            offlineSubject.call(new OfflineDialog());
        }

        // Connectivity is read again, so the stored flag follows the current state even after the
        // dialog branch.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(context);

        CPMApplication.getInstance().setNetworkAvailable(isNetworkConnected);

        // On reconnect, every item with flag 4 is resubmitted and each result saved back.
        if (isNetworkConnected) {

            // Restart the queued downloads
            c_2.a(new d_2<c_2<Download>>() {
                @Override
                public c_2<Download> call() {

                    StoryDao dao = new StoryDao(context);
                    return c_2.a(dao.getByFlags(4));
                }
            })
            .b(ca.a_2.b())
            .c(new e_2<Download, c_2<Download>>() {

                @Override
                public c_2<Download> call(final Download download) {

                    DownloadHelper downloader = new DownloadHelper(context);

                    // Each restart follows the current Wi-Fi-only preference, not the one in force
                    // when it was queued.
                    return downloader.downloadEntity(download, AppPreferences.isWifiOnly(context));
                }
            })
            .b(new UnsubscribeSubscriber<Download>() {

                @Override
                public void a_(Download download) {
                    saveDownload(download);
                }

                public void saveDownload(final Download download) {

                    StoryDao dao = new StoryDao(context);
                    dao.saveItem(download, null);
                }
            });
        }
    }

    /**
     * Dialog told on loss of connection; its message depends on whether any downloads are stored.
     */
    public static class OfflineDialog extends BaseDialog {

        @Override
        protected void display(final BasePlayerActivity activity, final DialogInterface.OnClickListener listener) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, listener);

            // The count is read off the main thread, and the subscription is tied to the activity
            // so it is not left running after the activity.
            activity.addSubscription(
                    c_2.a(new d_2<c_2<Integer>>() {

                        @Override
                        public c_2<Integer> call() {

                            StoryDao dao = new StoryDao(activity);

                            return c_2.b(dao.getAll().size());
                        }

                    })
                    .b(ca.a_2.b())
                    .a(bo.a_2.a())
                    .c(new bq.b_2<Integer>() {
                        @Override
                        public void call(Integer size) {
                            showDialog(size);
                        }

                        public void showDialog(Integer size) {

                            StoryDao dao = new StoryDao(activity);

                            // With downloads available, point the user to them
                            if (dao.getAll().size() > 0) {

                                builder.setMessage(R.string.offlineCheckDownloads);

                                // The shortcut to downloads is left out when the user is already
                                // on that screen.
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
