/*
 * Builds "your playlist" from three sources: relation items of kind 1, relation items of kind 2,
 * and stories found by flag 16. The flag-16 stories are wrapped as StoryEntry rows under their
 * show. The same unplayed, finished and parent filters apply to all three, and the merged list is
 * sorted once with TrackSorter. createSync is not overridden, so no network request is made.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import app.data.StoryListDao;
import app.data.StoryRepository;
import app.db.TrackSorter;
import app.image.SortOrder;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.StoryEntry;

import java.util.List;

/**
 * "Your playlist": stories of saved playlists and followed topics, plus new stories of followed
 * shows (flag 16), optionally only unplayed ones (flag 32) or without finished ones (flag 128),
 * optionally of one parent, in the given order.
 */
public class UserItemsLoader extends BaseLoader<List<ContentItem>> {

    private final boolean unplayed;
    private final boolean excludeFinished;
    private final String parentGuid;
    private final SortOrder sortOrder;

    public UserItemsLoader(Context context, LoaderType type) {
        // Defaults: no filters, no parent, newest first.
        this(context, type, false, false, null, SortOrder.NEWEST_TO_OLDEST);
    }

    public UserItemsLoader(Context context, LoaderType type, boolean unplayed, boolean excludeFinished,
                           String parentGuid, SortOrder sortOrder) {
        super(context, type);
        this.unplayed = unplayed;
        this.excludeFinished = excludeFinished;
        this.parentGuid = parentGuid;
        this.sortOrder = sortOrder;
    }

    @Override
    public List<ContentItem> loadInBackground() {
        StoryListDao relations = new StoryListDao(getContext());
        // The returned list must be mutable, because the following lines append to it.
        List<ContentItem> items = relations.getStoryItems(1, excludeFinished, unplayed, parentGuid);
        items.addAll(relations.getStoryItems(2, excludeFinished, unplayed, parentGuid));
        for (CpmStory story : new StoryRepository(getContext()).getStoriesByFlags(16)) {
            String showGuid = story.getShowGuidOrNull();
            // A null or empty parentGuid disables the parent filter. Otherwise only stories of
            // that show pass, and a story whose show guid is null never matches.
            if ((TextUtils.isEmpty(parentGuid) || parentGuid.equals(showGuid))
                    && (!unplayed || story.isFlagSet(32)) && !(excludeFinished && story.isFlagSet(128))) {
                // The row's parent type is "SHOW", and the title falls back to getShowTitle when
                // the story has no show object. The last two arguments are flag 32 as read and the
                // negation of flag 128.
                items.add(new StoryEntry(story, "SHOW", showGuid, story.show != null ? story.show.title : story.getShowTitle(),
                        0, story.isFlagSet(32), !story.isFlagSet(128)));
            }
        }
        // Sorting after the merge interleaves show stories with relation items instead of keeping
        // the sources in blocks.
        return TrackSorter.sortTracks(items, sortOrder);
    }
}
