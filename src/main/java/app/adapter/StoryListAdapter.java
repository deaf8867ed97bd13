/*
 * Lists stories without a header, footer or date headers, and without a queue, passing null to the
 * base class for it. Parent hooks report each story's show guid, or null, with type SHOW, and
 * hasPlayer follows the compact flag.
 */
package app.adapter;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Playable;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;

public class StoryListAdapter extends BaseStoryListAdapter {

    private final boolean compact;

    public StoryListAdapter(List<CpmStory> items, ItemActionListener itemActionListener, PlayButtonController playButtonController, boolean compact, ItemClickListener<CpmStory> moreListener, ItemClickListener<CpmStory> itemSelectedListener) {
        super(items, itemActionListener, playButtonController, null, moreListener, itemSelectedListener);
        // Date headers are turned off before any row is bound.
        setShowDateHeaders(false);
        this.compact = compact;
    }

    public String parentGuidOf(CpmStory item) {
        // The parent guid is the story's show guid.
        return item.getShowGuidOrNull();
    }

    public String parentTypeOf(CpmStory item) {
        return "SHOW";
    }

    @Override
    public boolean hasPlayer() {
        return compact;
    }

    @Override
    public String getParentGuid(Playable item) {
        return parentGuidOf((CpmStory) item);
    }

    @Override
    public String getParentType(Playable item) {
        return parentTypeOf((CpmStory) item);
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean hasFooter() {
        return false;
    }
}
