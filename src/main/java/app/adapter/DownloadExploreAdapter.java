/*
 * Shows downloaded content items as explore tiles, choosing each tile's view type from the item's
 * type string. It also counts unplayed and unfinished entries, treating every item as a
 * StoryEntry.
 */
package app.adapter;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.StoryEntry;

import java.util.List;

public class DownloadExploreAdapter extends ExploreListAdapter<ContentItem>
{
    public DownloadExploreAdapter(List<ContentItem> list, 
                                  int tileWidth,
                                  HeaderFooterAdapter.ItemClickListener<ContentItem> listener)
    {
        super(list, tileWidth, listener);
    }

    /**
     * Maps PLAYLIST, SHOW and TOPIC to their view type codes. Any other type throws
     * IllegalStateException, and a null type throws NullPointerException from the string switch.
     */
    @Override public final int resolveViewType(int position)
    {
        ContentItem item = getDataItem(position);
        String parent = item.getType();
        switch(parent)
        {
            case "PLAYLIST":
                return 6;
            case "SHOW":
                return 4;
            case "TOPIC":
                return 5;
            default:
                throw new IllegalStateException("DownloadExploreAdapter invalid storyParent");
        }
    }

    /**
     * Every item must be a StoryEntry or the cast throws ClassCastException; an empty list gives
     * 0.
     */
    public int countUnplayed()
    {
        int count = 0;
        for(ContentItem item : getItems())
        {
            if(((StoryEntry)item).isUnplayed())
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * Follows the same cast rule as countUnplayed, counting the entries that report themselves
     * unfinished.
     */
    public int countUnfinished()
    {
        int count = 0;
        for(ContentItem item : getItems())
        {
            if(((StoryEntry)item).isUnfinished())
            {
                ++count;
            }
        }
        return count;
    }
}
