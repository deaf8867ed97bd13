package android.support.v4.media;

import java.util.List;

/**
 * Catches what a MediaBrowserServiceCompat sends for onLoadChildren; the result type can only be
 * made and read from its own package.
 */
public class LoadedChildren extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    public List<MediaBrowserCompat.MediaItem> items;
    public boolean sent;

    public LoadedChildren() {
        super("test");
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        // The sent flag tells a call that sent a null list apart from one that sent nothing.
        items = result;
        sent = true;
    }
}
