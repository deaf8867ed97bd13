package app.adapter;

import com.bratetix.player.database.model.CpmTopic;

import java.util.List;

/**
 * Topic list in which every row uses view type 8.
 */
public class SimpleTopicAdapter extends ExploreListAdapter<CpmTopic>
{
    
    public SimpleTopicAdapter(List<CpmTopic> list, 
                              int tileWidth,
                              HeaderFooterAdapter.ItemClickListener<CpmTopic> listener)
    {
        super(list, tileWidth, listener);
    }
    
    @Override protected int resolveViewType(int position)
    {
        return 8;
    }
}
