/*
 * Opens the account pages at the stored login URL. launchAccountScreen does nothing when that
 * setting is empty. launchAccountPrompt asks first, and its positive button calls
 * launchAccountScreen. The negative button has no listener, so it only closes the dialog.
 */
package com.bratetix.player.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bratetix.player.api.model.CpmSettings;
import com.wbez.app.R;

/**
 * Opens the station's account pages from the stored setting "urlLoginPage".
 */
public class AccountHelper {

    public void launchAccountScreen(Activity activity) {
        String url = CpmSettings.getStoredValue(activity, "urlLoginPage");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // ACTION_VIEW with the URL leaves it to the system to pick the app that shows the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks whether to go to the account pages.
     */
    public void launchAccountPrompt(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pfsYourAccountHeading)
                .setMessage(R.string.pfsMoreDescription)
                .setPositiveButton(R.string.pfsYourAccountButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchAccountScreen(activity);
                    }
                })
                .setNegativeButton(R.string.noThanks, null)
                .show();
    }
}
