/*
 * Shows CpmShow items through ExploreListAdapter, passing the list, tile width and click listener
 * straight through and mapping every view type to 7.
 */
package app.adapter;

import com.bratetix.player.database.model.CpmShow;

import java.util.List;

public class ShowListAdapter extends ExploreListAdapter<CpmShow> {

    public ShowListAdapter(List<CpmShow> items, int tileWidth, ItemClickListener<CpmShow> itemListener) {
        super(items, tileWidth, itemListener);
    }

    @Override
    protected int resolveViewType(int viewType) {
        return 7;
    }
}
