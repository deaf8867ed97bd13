/*
 * Builds the share text and a site link for a show, topic, playlist, story or broadcast, and opens
 * the system chooser with them. Both share overloads end in the second one. It forms the text,
 * asks buildLink for a URL on the site's base address and starts an ACTION_SEND chooser.
 */
package com.bratetix.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bratetix.player.service.CpmDataService;
import com.wbez.app.R;

import java.util.Locale;

/**
 * Shares a link on the site host that the app's deep-link handling opens again:
 * /shows/{guid}, /topics/{guid}, /playlists/{guid}, /shows/{show}/stories/{guid} for a story and
 * ?replayer_show_id={guid}&amp;segment_id={segment} for a broadcast.
 */
public class ShareUtils {

    public enum ShareType {
        SHOW, TOPIC, BROADCAST, STORY, PLAYLIST
    }

    public static void share(String title, @Nullable String parentTitle, String guid, ShareType type, Context context) {
        share(title, parentTitle, guid, null, type, context);
    }

    public static void share(String title, @Nullable String parentTitle, String guid, @Nullable String segmentGuid,
                             ShareType type, Context context) {
        // With a parent title the text is prefixed, e.g. parent "Morning" and title "Rain" give
        // "Morning: Rain". A null or empty parent leaves only the title.
        String text = TextUtils.isEmpty(parentTitle) ? title : parentTitle + ": " + title;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, text)
                .putExtra(Intent.EXTRA_TEXT, text + " " + buildLink(parentTitle, guid, segmentGuid, type));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static Uri buildLink(String parentTitle, String guid, String segmentGuid, ShareType type) {
        // Every link starts from the base URL of the site Retrofit client. The cases below add
        // path segments or query parameters to it.
        Uri.Builder builder = Uri.parse(CpmDataService.getSiteRetrofit().baseUrl().toString()).buildUpon();
        switch (type) {
            case SHOW:
                builder.appendPath("shows").appendPath(guid);
                break;
            case TOPIC:
                builder.appendPath("topics").appendPath(guid);
                break;
            case PLAYLIST:
                builder.appendPath("playlists").appendPath(guid);
                break;
            case STORY:
                // The show segment is a slug of the parent title: it is lower-cased and each run
                // of other characters becomes one hyphen, so "Morning Show!" gives
                // "morning-show-". With no parent title the segment is "show".
                String show = TextUtils.isEmpty(parentTitle) ? "show"
                        : parentTitle.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
                builder.appendPath("shows").appendPath(show).appendPath("stories").appendPath(guid);
                break;
            case BROADCAST:
                // A broadcast link has no path of its own, only query parameters. segment_id is
                // added only when a segment guid is given.
                builder.appendQueryParameter("replayer_show_id", guid);
                if (segmentGuid != null) {
                    builder.appendQueryParameter("segment_id", segmentGuid);
                }
                break;
        }
        return builder.build();
    }
}
