package app.adapter;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Playable;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;

/**
 * Story list with no header or footer and details hidden; the player is shown only in compact
 * mode.
 */
public class StoryListAdapter extends StoryListAdapter2 {

    private final boolean compact;

    public StoryListAdapter(List<CpmStory> items, ItemActionListener itemActionListener, PlayButtonController playButtonController, boolean compact, ItemClickListener<CpmStory> selectionListener, ItemClickListener<CpmStory> expandListener) {
        // No queue is passed to the base adapter.
        super(items, itemActionListener, playButtonController, null, selectionListener, expandListener);
        setShowDetails(false);
        this.compact = compact;
    }

    public String titleOf(CpmStory item) {
        // The "title" used by the base adapter is the story's image URL, not its display title.
        return item.getShowGuidOrNull();
    }

    public String typeOf(CpmStory item) {
        return "SHOW";
    }

    @Override
    public boolean hasPlayer() {
        return compact;
    }

    @Override
    public String getTitle(Playable item) {
        return titleOf((CpmStory) item);
    }

    @Override
    public String getSubtitle(Playable item) {
        return typeOf((CpmStory) item);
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
