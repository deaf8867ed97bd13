/*
 * Picks each download's tile view type from its type string.
 */
package app.adapter;

import com.bratetix.player.database.model.Download;

import java.util.List;

/**
 * Ribbon of downloads whose tile comes from the source each story was downloaded from.
 */
public class DownloadsAdapter extends ExploreListAdapter<Download> {

    public DownloadsAdapter(List<Download> items, int tileWidth, ItemClickListener<Download> listener) {
        super(items, tileWidth, listener);
    }

    @Override
    protected int resolveViewType(int position) {
        // PLAYLIST, SHOW and TOPIC map to view types 6, 4 and 5. Any other type throws, and a null
        // type fails in the string switch with a NullPointerException.
        switch (getDataItem(position).getType()) {
            case "PLAYLIST":
                return 6;
            case "SHOW":
                return 4;
            case "TOPIC":
                return 5;
            default:
                throw new IllegalStateException("DownloadsAdapter invalid storyParent");
        }
    }
}
