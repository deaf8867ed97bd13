/*
 * Explore adapter for playlists: every data row uses view type 9, so each one is bound as an
 * EditorsListView playlist tile.
 */
package app.adapter;

import com.bratetix.player.database.model.CpmPlaylist;

import java.util.List;

public class PlaylistListAdapter extends ExploreListAdapter<CpmPlaylist> {

    public PlaylistListAdapter(List<CpmPlaylist> items, int thumbnailWidth, ItemClickListener<CpmPlaylist> itemListener) {
        super(items, thumbnailWidth, itemListener);
    }

    @Override
    protected int resolveViewType(int adapterPosition) {
        return 9;
    }

}
