/*
 * Lists content references of mixed types, such as topics, shows and playlists, as ShowView rows,
 * with an optional add-more footer row. One row is marked selected. A click moves the selection,
 * redraws the old and new rows and then forwards the item, as long as notifyOnChange is on. Rows
 * print a section header where the type changes from the row above, and the narrow flag hides the
 * new-play count and turns on topic labels. Stable ids come from each item's id.
 */
package app.adapter;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.LibraryButtons;
import com.bratetix.player.database.model.ContentReference;
import com.bratetix.player.view.ShowView;
import com.wbez.app.R;

import java.util.List;
import java.util.Locale;

public class PlaylistsAdapter extends HeaderFooterAdapter<ContentReference, PlaylistsAdapter.PlaylistViewHolder> {

    private View.OnClickListener addMoreClickListener;
    private int selectedPosition;
    private boolean selectable;
    private boolean narrow;
    private ItemClickListener<ContentReference> itemSelectedListener;
    /**
     * When false, row clicks are ignored completely: no redraw, no selection change and no
     * forwarding.
     */
    private boolean notifyOnChange = true;

    public PlaylistsAdapter(List<ContentReference> items, boolean selectable, @Nullable ItemClickListener<ContentReference> itemSelectedListener, @Nullable View.OnClickListener addMoreClickListener) {
        super(items);
        setHasStableIds(true);
        setSelectedPosition(0);
        this.selectable = selectable;
        this.addMoreClickListener = addMoreClickListener;
        // Without a listener no wrapper is built, so clicks never move selectedPosition.
        if (itemSelectedListener != null) {
            this.itemSelectedListener = new ItemClickListener<ContentReference>() {
                @Override
                public void onItemClick(ContentReference item) {
                    if (notifyOnChange) {
                        // Both rows are redrawn so the old one loses its selected state and the
                        // new one gains it; selectedPosition becomes the index indexOf returns for
                        // the item.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = indexOf(item);
                        notifyItemChanged(selectedPosition);
                        itemSelectedListener.onItemClick(item);
                    }
                }
            };
        }
    }

    /**
     * Only stores the index and redraws nothing, so the caller notifies the adapter if rows are
     * already shown.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Takes effect when rows are next bound.
     */
    public void setNarrow(boolean narrow) {
        this.narrow = narrow;
    }

    @Override
    protected boolean hasFooter() {
        // The footer exists only when an add-more listener was given.
        return addMoreClickListener != null;
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_more, parent, false);
        child.setOnClickListener(addMoreClickListener);
        return child;
    }

    @Override
    protected PlaylistViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ShowView rowView = new ShowView(parent.getContext(), false, selectable);
        return new PlaylistViewHolder(rowView, itemSelectedListener);
    }

    @Override
    protected void bindItem(PlaylistViewHolder holder, int position) {
        // The previous item is passed so bind can decide whether to print a section header.
        holder.bind(getItemAt(position), getItemAt(position - 1), selectedPosition == position, narrow, selectable);
    }

    /**
     * Returns the position of the first item whose guid equals guid, or -1 for an empty or
     * null id or no match.
     */
    public int findPositionById(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                ContentReference item = getItemAt(i);
                if (item != null && item.getGuid().equals(guid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        ContentReference item = getItemAt(position);
        // A position with no item takes the add-more listener's hash code as its id; hasFooter
        // ties the footer to that listener being set.
        return item != null ? item.getId() : addMoreClickListener.hashCode();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        // Applies to clicks that happen after the call.
        this.notifyOnChange = notifyOnChange;
    }

    static class PlaylistViewHolder extends ItemHolder<ContentReference> {

        private ShowView rowView;

        public PlaylistViewHolder(ShowView rowView, ItemClickListener<ContentReference> itemSelectedListener) {
            super(rowView, itemSelectedListener);
            this.rowView = rowView;
        }

        public void bind(ContentReference item, ContentReference prevItem, boolean selected, boolean narrow, boolean selectable) {
            super.setItem(item);
            rowView.setSelected(selected);
            rowView.setIsNarrow(narrow);
            rowView.setTitle(item.getTitle());
            rowView.hideTeaser();
            rowView.setImageGuid(item.getImageId());
            // Narrow rows hide the new-play count by setting it to 0 and, for topics, show the
            // title upper-cased in the default locale as the topic name.
            if (!narrow) {
                rowView.setNumberNew(item.getPlayCount());
            } else {
                rowView.setNumberNew(0);
            }
            if (narrow && "TOPIC".equals(item.getType())) {
                rowView.setTopicName(item.getTitle().toUpperCase(Locale.getDefault()));
            } else {
                rowView.setTopicName(null);
            }
            // The add button is bound only for selectable rows, matching the selectable flag given
            // to the ShowView.
            if (selectable) {
                LibraryButtons.bindByType(rowView.getShowViewAddButton(), item);
            }
            // A section header is shown only where the item type changes
            if (prevItem == null || !prevItem.getType().equals(item.getType())) {
                String header = null;
                Resources resources = rowView.getResources();
                // Types other than these three leave the header null. Example: types SHOW, SHOW,
                // PLAYLIST print the shows heading on the first row and a lists heading on the
                // third.
                switch (item.getType()) {
                    case "TOPIC":
                        header = resources.getString(R.string.topics);
                        break;
                    case "SHOW":
                        header = resources.getString(R.string.SHOWS);
                        break;
                    case "PLAYLIST":
                        header = narrow ?
                                resources.getString(R.string.lists) :
                                resources.getString(R.string.editorsLists);
                        break;
                }
                rowView.setHeader(header);
            } else {
                rowView.setHeader(null);
            }
        }

    }
}
