/*
 * Static helpers for the media browser service. They turn browse items into queue entries and
 * session metadata, search lists by media id, and filter or locate broadcasts by time. They also
 * format times through DateUtils.toCentralTime, build resource URIs and error states, and schedule
 * the hourly refresh. The class holds no state; each method works only on its arguments, the clock
 * or the given Context.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.format.DateFormat;

import app.model.Playable;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.CpmBroadcast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaBrowserUtils {

    /**
     * Queue ids are each description's hashCode, the same id SessionCallback.onAddQueueItem uses;
     * items without a description are skipped, so the result can be shorter than the input.
     */
    public static List<MediaSessionCompat.QueueItem> toQueueItems(List<MediaBrowserCompat.MediaItem> mediaItems) {

        List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();

        for (MediaBrowserCompat.MediaItem item : mediaItems) {
            if (item.getDescription() != null) {
                queueItems.add(new MediaSessionCompat.QueueItem(item.getDescription(), item.getDescription().hashCode()));
            }
        }

        return queueItems;
    }

    /**
     * Compares ids ignoring case and keeps scanning, so with duplicates the last match wins; it
     * returns null when nothing matches.
     */
    public static MediaBrowserCompat.MediaItem findItemByMediaId(List<MediaBrowserCompat.MediaItem> mediaItems, String mediaId) {

        MediaBrowserCompat.MediaItem showItem = null;

        for (int i = 0; i < mediaItems.size(); i++) {
            MediaBrowserCompat.MediaItem item = mediaItems.get(i);
            if (item.getMediaId().equalsIgnoreCase(mediaId)) {
                showItem = mediaItems.get(i);
            }
        }

        return showItem;
    }

    public static List<CpmBroadcast> filterPastBroadcasts(List<CpmBroadcast> broadcasts) {

        List<CpmBroadcast> filteredBroadcasts = new ArrayList<>();

        // Keeps broadcasts that started after today's start and before now: at 14:30 a 09:00 start
        // passes, while a 15:00 start or yesterday's 23:00 start does not. The kept list is then
        // reversed from input order.
        for (CpmBroadcast broadcast: broadcasts) {
            if (broadcast.startTime > startOfToday() && broadcast.startTime < System.currentTimeMillis()) {
                filteredBroadcasts.add(broadcast);
            }
        }

        Collections.reverse(filteredBroadcasts);
        return filteredBroadcasts;
    }

    private static long startOfToday() {
        // Midnight today in the device's default time zone.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    public static CpmBroadcast findLiveBroadcast(List<CpmBroadcast> broadcasts) {

        CpmBroadcast broadcast = null;

        // Scans every broadcast and returns the last one that reports isOnAir, or null if none
        // does.
        for (int i = 0; i < broadcasts.size(); i++) {
            CpmBroadcast cpmBroadcast = broadcasts.get(i);
            if(cpmBroadcast.isOnAir()) {
                broadcast = broadcasts.get(i);
            }
        }
        return broadcast;
    }

    public static Uri resourceUri(Context context, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getResources().getResourcePackageName(resId))
                .appendPath(context.getResources().getResourceTypeName(resId))
                .appendPath(context.getResources().getResourceEntryName(resId))
                .build();
    }

    public static String formatTime(long time) {
        // A converted time of 15:05 gives '3:05 PM CT'.
        return DateFormat.format("h:mm a", DateUtils.toCentralTime(time)) + " CT";
    }

    public static String currentTimestamp() {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", DateUtils.toCentralTime(System.currentTimeMillis())).toString();
    }

    public static MediaMetadataCompat toMetadata(MediaDescriptionCompat description) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        // The icon bitmap fills three art keys so that clients reading any one of them get the
        // same image.
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, description.getIconBitmap());
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, description.getIconBitmap());
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, description.getIconBitmap());
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, (String) description.getTitle());
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, (String) description.getSubtitle());
        // Each item is reported as track 1 of 1.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1L);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L);

        return builder.build();
    }

    /**
     * Runs the task at the start of every hour.
     * @param task
     */
    public static void scheduleHourly(TimerTask task) {
        // The int product, 3,600,000, is well within int range before it is widened to long.
        final long HOUR_MS = 1000 * 60 * 60;
        long time = System.currentTimeMillis();
        // Delay to the next whole hour of epoch time: at 20 minutes past, 3,600,000 − 1,200,000 =
        // 2,400,000 ms, and exactly on the hour it is a full hour. This matches local hours only
        // in zones offset by whole hours.
        long delay = HOUR_MS - time % HOUR_MS;

        Timer timer = new Timer();
        // Each call starts its own Timer thread that repeats every hour.
        timer.schedule(task, delay, HOUR_MS);
    }

    public static String buildTrackingLabel(Playable playable, String section) {
        // A playable label 'News' and section 'Live' give 'Auto_News_Section_Live'.
        return "Auto_" + playable.getLabelAt(0L) + "_Section_" + section;
    }

    /**
     * Compares ignoring case, lets the last match win, and returns -1 when the id is absent;
     * SessionCallback uses that -1 as its index.
     */
    public static int indexOfMediaId(List<MediaSessionCompat.QueueItem> items, String mediaId) {
        int index = -1;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDescription().getMediaId().equalsIgnoreCase(mediaId)) {
                index = i;
            }
        }

        return index;
    }

    public static <T> List<T> reversedCopy(List<T> original) {
        // Reverses a copy, so the caller's list, such as mediaItems, keeps its browse order.
        List<T> clone = new ArrayList<T>(original);
        Collections.reverse(clone);
        return clone;
    }

    public static boolean isNotEmpty(String str) {
        // Null and empty strings give false; a whitespace-only string gives true.
        return str != null && !str.equals("") && str.length() > 0;
    }

    public static String extractSuffix(String parentId) {
        // Returns the part between the first and second ':', so 'SHOW:abc:1' gives 'abc'; the
        // argument must contain ':'.
        return parentId.split(":")[1];
    }

    public static String fromHtmlToText(String description) {
        // Android N and later pass the explicit legacy mode, and earlier versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(description).toString();
        }
    }


    // Builds an error playback state whose message is taken from a string resource.
    public static PlaybackStateCompat errorPlaybackState(Context context, int resId) {

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // The error code marks an aborted action, and the message is the resource's text for car
        // UIs to show.
        stateBuilder.setErrorMessage(
                PlaybackStateCompat.ERROR_CODE_ACTION_ABORTED,
                context.getResources().getString(resId)
        );

        // Position and speed are 0 because nothing is playing.
        stateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0L, 0.0F);

        return stateBuilder.build();
    }

}
