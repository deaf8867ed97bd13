/*
 * Turns broadcast records into playable browse items, one for each broadcast returned by
 * MediaBrowserUtils.filterPastBroadcasts. Each item gets a REPLAYER media id, the formatted start
 * time as subtitle, a tracking label in its extras, and either a 100×100 show image or a
 * placeholder icon. A broadcast on air is switched to the live stream instead of its replay audio.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import app.image.ImageUrls;
import com.bratetix.player.database.model.CpmBroadcast;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;

public class BroadcastItemBuilder {

    private static final String TAG = "g";
    /**
     * Kept across calls, so each call appends to and returns the same list.
     */
    List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
    private Context context;


    public BroadcastItemBuilder(Context context) {
        this.context = context;
    }

    /**
     * Only the first list argument is read, so callers must pass at least one; passing none throws
     * ArrayIndexOutOfBoundsException.
     */
    protected List<MediaBrowserCompat.MediaItem> buildBroadcastItems(List<CpmBroadcast>... params) {
        List<CpmBroadcast> broadcasts = MediaBrowserUtils.filterPastBroadcasts(params[0]);
        for (CpmBroadcast broadcast : broadcasts) {
            String trackingLabel;
            final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("REPLAYER:" + broadcast.getPlayableId())
                    .setSubtitle(MediaBrowserUtils.formatTime(broadcast.startTime))
                    .setTitle(broadcast.getDisplayTitle());
            final Bundle bundle = new Bundle();
            // A broadcast on air overrides the subtitle, uri and media id set above, so the
            // later values win.
            if (broadcast.isOnAir()) {
                bundle.putBoolean("isLive", true);
                builder.setSubtitle("LIVE ON AIR: " + MediaBrowserUtils.formatTime(broadcast.startTime));
                // The stream base comes from the stream.url system property, or a built-in
                // default, with the live128.mp3 path appended.
                builder.setMediaUri(Uri.parse(System.getProperty("stream.url", "http://stream.station.example") + "/live128.mp3"));
                builder.setMediaId("LIVE_WBEZ");
            } else if (MediaBrowserUtils.isNotEmpty(broadcast.audioUrl)) {
                builder.setMediaUri(Uri.parse(broadcast.audioUrl));
            }

            trackingLabel = MediaBrowserUtils.buildTrackingLabel(broadcast, "REPLAYER");
            // The label is stored under trackingLabel in the extras of both live and replay items.
            bundle.putString("trackingLabel", trackingLabel);
            builder.setExtras(bundle);
            //LOAD THE IMAGE FROM THE API, FOR SHOWS ONLY, or use a placeholder
            if (broadcast.show != null && MediaBrowserUtils.isNotEmpty(broadcast.show.imageId)) {
                Log.i(TAG, ImageUrls.buildImageUri(100, 100, broadcast.show.imageId).toString());
                IconLoadTask loadIconTask = new IconLoadTask();
                try {
                    // get() waits for the task's result, so each icon is fetched before the next
                    // broadcast is built; any exception while loading or waiting falls back to the
                    // placeholder.
                    builder.setIconBitmap(loadIconTask.execute(ImageUrls.buildImageUri(100, 100, broadcast.show.imageId).toString()).get());
                } catch (Exception e) {
                    e.printStackTrace();
                    builder.setIconBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.auto_placeholder)).getBitmap());
                }
            } else
                builder.setIconBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.auto_placeholder)).getBitmap());
            // Marked playable so clients send a play request with the media id rather than
            // browsing into the item.
            final MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(builder.build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            items.add(item);

        }
        return items;
    }

}
