/*
 * Turns show records into browsable items whose media id is SHOW: followed by the show guid, with
 * the title, the teaser and an icon. A show with an image id gets a 100×100 image fetched through
 * IconLoadTask. A missing image id, or any failure while loading, uses the placeholder drawable
 * instead.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import app.image.ImageUrls;
import com.bratetix.player.database.model.CpmShow;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShowItemBuilder {
    /**
     * Shared across calls, so repeated calls append to and return the same list.
     */
    List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
    private Context context;

    private static final String TAG = "h";

    public ShowItemBuilder(Context context) {
        this.context = context;
    }

    /**
     * Only params[0] is read; calling with no list throws ArrayIndexOutOfBoundsException.
     */
    protected List<MediaBrowserCompat.MediaItem> buildShowItems(List<CpmShow>... params) {
        final List<CpmShow> shows = params[0];
        for (CpmShow show : shows) {
            final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("SHOW:" + show.getGuid())
                    .setTitle(show.title)
                    .setSubtitle(show.teaser);
            //LOAD THE IMAGE FROM THE API, FOR SHOWS ONLY, or use a placeholder
            if (MediaBrowserUtils.isNotEmpty(show.imageId)) {
                Log.i(TAG, ImageUrls.buildImageUri(100, 100, show.imageId).toString());
                IconLoadTask loadIconTask = new IconLoadTask();
                try {
                    // get() waits for the loaded bitmap, so shows are processed one at a time.
                    builder.setIconBitmap(loadIconTask.execute(ImageUrls.buildImageUri(100,
                            100,
                            show.imageId)
                            .toString())
                            .get());
                } catch (Exception e) {
                    e.printStackTrace();
                    builder.setIconBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.auto_placeholder)).getBitmap());
                }
            } else
                builder.setIconBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.auto_placeholder)).getBitmap());
            // Browsable rather than playable, so clients open a show as a folder of children.
            final MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                    builder.build(),
                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            items.add(item);
        }

        return items;
    }
}
