/*
 * Adds editing on top of ExpandableListAdapter, with three states: one selected row by adapter
 * position, checked items kept by id, and one swiped row by id. bindItem reads these states for
 * each row and passes them to the subclass's bindExploreHolder, along with click listeners tied to
 * that row's item. bindExploreHolder then fills the row through Holder.bindStoryView. Checking,
 * removing and leaving edit mode change this state and report to the BaseExploreBinder given at
 * construction. saveSelection and setEditMode carry the checked ids across a Bundle.
 */
package app.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Queue;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.GroupHeaderListView;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Editable list of your playlist or downloads. One row is selected for the details; in edit mode
 * every row has a check box, and the checked rows can be removed or downloaded together. A row
 * swiped aside offers delete and undo.
 */
public abstract class BaseExploreAdapter<T extends ContentItem> extends ExpandableListAdapter<T, HeaderFooterAdapter.ItemHolder<T>> {

    /**
     * Bundle key under which saveSelection writes the checked ids and setEditMode reads them back.
     */
    private static final String SELECTED_IDS = "selectedIds";

    protected BaseExploreBinder<T> binder;
    protected ItemClickListener<T> itemListener;
    /**
     * Keyed by item id. The linked map keeps check order, so saved ids and removals follow the
     * order in which rows were checked.
     */
    private final Map<Long, T> checkedItems = new LinkedHashMap<>();
    private boolean editMode;
    private int selectedPosition = -1;
    /**
     * Id of the row whose delete/undo choice is open, or -1 when none. Being a single field, it
     * marks at most one row.
     */
    private long swipedId = -1;

    public BaseExploreAdapter(List<T> items, ItemActionListener downloadBinder, PlayButtonController expandBinder,
                              @Nullable Queue queue, BaseExploreBinder<T> binder, ItemClickListener<T> itemListener) {
        super(items, downloadBinder, expandBinder, queue);
        this.binder = binder;
        this.itemListener = itemListener;
    }

    /**
     * The callbacks of the list's owner. The three names are the same interface.
     */
    public interface BaseExploreBinder<T> {
        /** Edit mode is over. */
        void onClear();

        /** The checked rows were removed; the position to select next, -1 for none. */
        void onPositionSelected(int position);

        /** An item was removed from the list. */
        void onItemRemoved(T item);

        /** A checked item is to be downloaded. */
        void onSave(T item);

        /** An item was checked or unchecked. */
        void onRefresh(T item, boolean checked);
    }

    public interface ItemSelectionListener<T> extends BaseExploreBinder<T> {
    }

    /**
     * Each default method below forwards one BaseExploreBinder callback to a method of its own. An
     * implementer then writes only the five new methods; for example, onClear reaches
     * onEditCancelled.
     */
    public interface SelectionListener<T> extends BaseExploreBinder<T> {
        void onEditCancelled();

        void onEditFinished(int position);

        void onItemDeleted(T item);

        void onItemSaved(T item);

        void updateSelection(T item, boolean checked);

        default void onClear() {
            onEditCancelled();
        }

        default void onPositionSelected(int position) {
            onEditFinished(position);
        }

        default void onItemRemoved(T item) {
            onItemDeleted(item);
        }

        default void onSave(T item) {
            onItemSaved(item);
        }

        default void onRefresh(T item, boolean checked) {
            updateSelection(item, checked);
        }
    }

    protected abstract void bindExploreHolder(BaseExploreViewHolder<T> holder, int position, boolean expanded, boolean selected,
                                              boolean editing, boolean checked, boolean swiped,
                                              View.OnClickListener checkListener, View.OnClickListener swipeListener);

    @Override
    public void bindItem(HeaderFooterAdapter.ItemHolder<T> holder, int position, boolean expanded) {
        final T item = getItemAt(position);
        // Expansion is suppressed in edit mode. Both listeners capture the item bound to this row.
        bindExploreHolder((BaseExploreViewHolder<T>) holder, position, expanded && !editMode, position == selectedPosition,
                editMode, checkedItems.containsKey(item.getId()), item.getId() == swipedId,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleChecked(item);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same listener serves both swipe buttons and tells them apart by view
                        // id: undo closes the menu, and any other view deletes the row.
                        if (v.getId() == R.id.txt_undo) {
                            closeSwipeMenu();
                        } else {
                            remove(item);
                        }
                    }
                });
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Refreshes the old and new rows so both redraw their selected state. The old row is skipped
     * when it was -1, and choosing the current position refreshes that row twice.
     */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void selectItemId(long id) {
        setSelectedId(id);
    }

    /**
     * Checks and any open swipe menu are dropped either way. Saved ids are restored only when
     * entering edit mode with a state, and only ids still present in items come back: saved ids 3
     * and 9 with only 3 in the list leave one check.
     */
    public void setEditMode(boolean editMode, @Nullable Bundle state) {
        this.editMode = editMode;
        checkedItems.clear();
        swipedId = -1;
        long[] ids = editMode && state != null ? state.getLongArray(SELECTED_IDS) : null;
        if (ids != null) {
            for (long id : ids) {
                for (T item : items) {
                    if (item.getId() == id) {
                        checkedItems.put(id, item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Writes the checked items into the state that setEditMode reads back.
     */
    public void saveSelection(Bundle state) {
        // Ids are written in check order, which is also the order setEditMode restores them in.
        long[] ids = new long[checkedItems.size()];
        int i = 0;
        for (long id : checkedItems.keySet()) {
            ids[i++] = id;
        }
        state.putLongArray(SELECTED_IDS, ids);
    }

    public int getSelectedCount() {
        return checkedItems.size();
    }

    public Collection<T> getSelectedItems() {
        return checkedItems.values();
    }

    public boolean canDownload() {
        return !checkedItems.isEmpty();
    }

    /**
     * Hands the checked items over for download and leaves edit mode.
     */
    @Override
    public void clearSelection() {
        // Each checked item goes to onSave, iterating over a copy of the values; then the map is
        // cleared and onClear fires. With nothing checked, neither callback runs.
        super.clearSelection();
        if (!checkedItems.isEmpty()) {
            for (T item : new ArrayList<>(checkedItems.values())) {
                binder.onSave(item);
            }
            checkedItems.clear();
            notifyDataSetChanged();
            binder.onClear();
        }
    }

    public void removeSelected() {
        int position = -1;
        // Iterates over a copy of the checked items. position keeps the smallest index seen, with
        // each index measured after the earlier removals: with items A,B,C,D and C then B checked,
        // the indexes are 2 then 1, so position ends at 1.
        for (T item : new ArrayList<>(checkedItems.values())) {
            int index = items.indexOf(item);
            position = position == -1 ? index : Math.min(position, index);
            items.remove(item);
            binder.onItemRemoved(item);
        }
        checkedItems.clear();
        notifyDataSetChanged();
        // Selects the row now at that smallest index, or the last row when the index falls past
        // the end. In the example the list is [A,D], so D at index 1 is selected, converted to an
        // adapter position. An empty list gives -1.
        binder.onPositionSelected(items.isEmpty() || position < 0 ? -1 : toAdapterPosition(Math.min(position, items.size() - 1)));
    }

    public boolean isSwipeLocked(int position) {
        // Swiping is blocked in edit mode, while a row's menu is open, and on positions that hold
        // no item.
        return editMode || swipedId != -1 || getItemAt(position) == null;
    }

    /**
     * Opens the delete and undo choice on a swiped row.
     */
    public void openSwipeMenu(int position) {
        T item = getItemAt(position);
        if (item != null) {
            swipedId = item.getId();
            notifyItemChanged(position);
        }
    }

    public void closeSwipeMenu() {
        if (swipedId != -1) {
            swipedId = -1;
            // The swiped row's position is not kept, so the whole list is redrawn.
            notifyDataSetChanged();
        }
    }

    private void remove(T item) {
        // The position is read before removal so the removal notice targets the right row.
        // Clearing swipedId unlocks swiping again.
        int position = indexOf(item);
        items.remove(item);
        swipedId = -1;
        binder.onItemRemoved(item);
        notifyItemRemoved(position);
    }

    private void toggleChecked(T item) {
        // Updates only the map; no redraw is requested here.
        boolean checked = !checkedItems.containsKey(item.getId());
        if (checked) {
            checkedItems.put(item.getId(), item);
        } else {
            checkedItems.remove(item.getId());
        }
    }

    /**
     * Fills a GroupHeaderListView from a story: header, titles, date and duration, completion
     * icon, selection, edit-mode controls and swipe buttons.
     */
    public static class Holder<T> extends HeaderFooterAdapter.ItemHolder<T> {

        protected BaseExploreBinder<T> binder;

        Holder(View itemView, ItemClickListener<T> listener, BaseExploreBinder<T> binder) {
            super(itemView, listener);
            this.binder = binder;
        }

        public void bindStoryView(T item, CpmStory story, int completionLevel, String headerTitle, boolean selected,
                                  boolean editing, boolean expanded, boolean checked, boolean swiped,
                                  final View.OnClickListener checkListener, View.OnClickListener swipeListener) {
            super.setItem(item);
            GroupHeaderListView view = (GroupHeaderListView) itemView;
            view.setGroupHeader(headerTitle);
            view.setTitleText(story.displayTitle);
            view.setShowTitle(story.getShowTitle());
            // Uses the publish date when present, else the story's start time.
            view.setDateDuration(DateUtils.formatDateAndDuration(story.publishDate != null ? story.publishDate.getTime() : story.startTime,
                    story.getDurationMinutes()));
            view.setIconState(completionLevel);
            view.setSelected(selected);
            view.setUpDownVisible(!editing);
            view.applyPlayerVisible(expanded, false);
            view.setCheckboxVisible(editing);
            // No listener is passed outside edit mode. In edit mode a tap first runs
            // checkListener, which toggles the adapter's map, and then onRefresh, so the owner
            // sees the checks already updated.
            view.setCheckedSilently(checked, !editing ? null : new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    checkListener.onClick(button);
                    binder.onRefresh(getItem(), isChecked);
                }
            });
            // One listener goes to both buttons; the adapter's listener picks the action by view
            // id.
            view.setSwipeDeleteVisible(swiped, swipeListener, swipeListener);
        }
    }

    public static class BaseExploreViewHolder<T> extends Holder<T> {

        public BaseExploreViewHolder(View itemView, ItemClickListener<T> listener, BaseExploreBinder<T> binder) {
            super(itemView, listener, binder);
        }
    }
}
