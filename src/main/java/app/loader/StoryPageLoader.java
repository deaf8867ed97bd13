/*
 * Reads the stories of a topic or a show from the database and syncs them through StoryListLoader
 * with the same filter key and value. The short constructor fills in a page size and the notify
 * setting.
 */
package app.loader;

import android.content.Context;

import app.data.StoryListDao;
import app.data.StoryRepository;
import app.loaders.NetworkLoader;
import app.loaders.StoryListLoader;

import com.bratetix.player.database.model.CpmStory;

import java.util.List;

/**
 * Stories of a show ("show") or of a topic ("topic"), refreshed one page at a time.
 */
public class StoryPageLoader extends BaseLoader<List<CpmStory>> {

    private final String filterKey;
    private final String filterValue;
    private final int pageSize;
    private final boolean notifyNewItems;

    public StoryPageLoader(Context context, LoaderType type, String filterKey, String filterValue) {
        // Defaults to pages of 512 with notifyNewItems on.
        this(context, type, filterKey, filterValue, 512, true);
    }

    public StoryPageLoader(Context context, LoaderType type, String filterKey, String filterValue,
                           int pageSize, boolean notifyNewItems) {
        super(context, type);
        this.filterKey = filterKey;
        this.filterValue = filterValue;
        this.pageSize = pageSize;
        this.notifyNewItems = notifyNewItems;
    }

    @Override
    public List<CpmStory> loadInBackground() {
        // Only the exact key "topic" reads topic relations. Any other key, not just "show", reads
        // show stories for filterValue.
        if (filterKey.equals("topic")) {
            return new StoryListDao(getContext()).getStories(2, filterValue);
        }
        return new StoryRepository(getContext()).getShowStories(filterValue);
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        // Each sync asks for pageSize items with 0 and null in the remaining position arguments,
        // so every start resubmits the same first-page request.
        return new StoryListLoader(getContext(), type, filterKey, filterValue, pageSize, 0, null,
                notifyNewItems);
    }
}
