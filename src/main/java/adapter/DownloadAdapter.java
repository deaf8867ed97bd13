/*
 * Binds each download to a GroupHeaderListView row on top of BaseExploreAdapter, which keeps the
 * selection, the edit-mode checks and the swipe state. This class adds the row view, stable ids,
 * the optional show header and the completion icon level. When bySource is set, a header is drawn
 * above any row whose show guid differs from the row before it. The list must therefore already be
 * ordered by show for each show to get a single header.
 */
package adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.BaseExploreAdapter;
import app.adapter.HeaderFooterAdapter;
import app.image.PlaybackUtils;
import app.image.PlayerBinder;
import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Playable;
import app.model.Queue;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.view.GroupHeaderListView;

import java.util.List;
import java.util.Locale;

/**
 * The downloads list: one card per download, grouped under its show when sorted by source. A
 * failed download shows the error icon.
 */
public class DownloadAdapter extends BaseExploreAdapter<Download> {

    /**
     * Fixed at construction; both flags are also handed to every GroupHeaderListView this adapter
     * creates.
     */
    private final boolean bySource;
    private final boolean showDuration;
    private final HeaderFooterAdapter.ItemClickListener<Download> openListener;

    public DownloadAdapter(List<Download> items,
                           boolean bySource,
                           boolean showDuration,
                           ItemActionListener downloadBinder,
                           PlayButtonController playButtonController,
                           Queue queue,
                           BaseExploreAdapter.SelectionListener<Download> binder,
                           HeaderFooterAdapter.ItemClickListener<Download> openListener,
                           HeaderFooterAdapter.ItemClickListener<Download> selectListener) {
        super(items, downloadBinder, playButtonController, queue, binder, selectListener);
        setHasStableIds(true);
        this.bySource = bySource;
        this.showDuration = showDuration;
        this.openListener = openListener;
    }

    /**
     * The position of the download of the story, or -1.
     */
    public int findPosition(String storyGuid) {
        // A null or empty guid matches nothing. The first download whose story guid matches wins,
        // and its data index is shifted by firstItemPosition() into an adapter position: a match
        // at index 2 with firstItemPosition() of 1 gives 3.
        if (!TextUtils.isEmpty(storyGuid)) {
            for (int i = 0; i < dataCount(); i++) {
                if (storyGuid.equals(items.get(i).getStory().storyGuid)) {
                    return firstItemPosition() + i;
                }
            }
        }
        return -1;
    }

    @Override
    public String getParentGuid(Playable item) {
        // Casts without checking, so any Playable passed here must be a Download.
        return ((Download) item).getSourceGuid();
    }

    @Override
    public String getParentType(Playable item) {
        return ((Download) item).getType();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are turned on in the constructor, so each download's id must be unique for
        // RecyclerView to match rows across changes.
        return getItemAt(position).getId();
    }

    @Override
    protected HeaderFooterAdapter.ItemHolder<Download> createItemHolder(ViewGroup parent, int viewType) {
        return new BaseExploreViewHolder<>(new GroupHeaderListView(parent.getContext(), bySource, showDuration), itemListener, binder);
    }

    @Override
    protected void bindExploreHolder(BaseExploreViewHolder<Download> holder, int position, boolean expanded, boolean selected,
                                     boolean editing, boolean checked, boolean swiped,
                                     View.OnClickListener checkListener, View.OnClickListener swipeListener) {
        Download download = getItemAt(position);
        // When getItemAt gives null for the previous position, the condition below always starts a
        // new header.
        Download previous = getItemAt(position - 1);
        String header = null;
        if (bySource && (previous == null || !previous.getShowGuid().equals(download.getShowGuid()))) {
            header = download.getShowTitle().toUpperCase(Locale.getDefault());
        }
        // Only a flags value of exactly 4 forces level 4. Any other value takes the level from the
        // play position against the length, both narrowed to int.
        int completionLevel = download.flags == 4 ? 4
                : PlaybackUtils.getCompletionLevel((int) download.getPlayPosition(), (int) download.getLength());
        PlayerBinder.bindStoryButtons(((GroupHeaderListView) holder.itemView).getExpandingButtonView(),
                download, download.story, download.getType(), download.getSourceGuid(), openListener);
        holder.bindStoryView(download, download.story, completionLevel, header, selected, editing, expanded, checked, swiped,
                checkListener, swipeListener);
    }
}
