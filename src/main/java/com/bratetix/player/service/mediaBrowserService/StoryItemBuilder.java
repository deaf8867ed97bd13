/*
 * Turns story records into playable items under a parent browse item, giving each a STORY media
 * id, a plain-text teaser, an optional URL and a tracking label. No image is loaded here. Each
 * story reuses the parent item's icon bitmap when it has one; otherwise it gets no icon.
 */
package com.bratetix.player.service.mediaBrowserService;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.bratetix.player.database.model.CpmStory;

import java.util.ArrayList;
import java.util.List;

public class StoryItemBuilder {

    /**
     * Not cleared between calls, so items from earlier calls stay in the returned list.
     */
    List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
    private final MediaBrowserCompat.MediaItem parentItem;
    private Context context;
    private static final String TAG = "i";


    public StoryItemBuilder(Context context, MediaBrowserCompat.MediaItem mediaItem) {
        this.context = context;
        this.parentItem = mediaItem;
    }

    /**
     * Only params[0] is used, so at least one list must be passed.
     */
    protected List<MediaBrowserCompat.MediaItem> buildStoryItems(List<CpmStory>... params) {
        String trackingLabel;
        List<CpmStory> stories = params[0];
        for (CpmStory story : stories) {
            final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId("STORY:" + story.getPlayableId())
                    .setTitle(story.title)
                    .setSubtitle(MediaBrowserUtils.fromHtmlToText(story.teaser));
            // A story with an empty URL gets no media URI.
            if (MediaBrowserUtils.isNotEmpty(story.url))
                builder.setMediaUri(Uri.parse(story.url));

            //use the parent item's icon for the story
            if (parentItem != null && parentItem.getDescription() != null && parentItem.getDescription().getIconBitmap() != null)
                builder.setIconBitmap(parentItem.getDescription().getIconBitmap());
            // Labels use the STORY prefix, and each story gets a fresh bundle so labels don't
            // carry over between items.
            trackingLabel = MediaBrowserUtils.buildTrackingLabel(story, "STORY");
            Bundle bundle = new Bundle();
            bundle.putString("trackingLabel", trackingLabel);
            builder.setExtras(bundle);
            final MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(
                    builder.build(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            items.add(item);

        }

        return items;
    }
}
