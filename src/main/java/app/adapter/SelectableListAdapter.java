/*
 * Keeps one selected row by item id instead of by position, so the selection follows its item when
 * rows move. The final bindItem works out whether the row is selected and delegates to the
 * subclass's three-argument bindItem. It re-expands the selected ExpandablePlayerCard and listens
 * for player changes on the row view to move the selection. A selectedId of -1 means nothing is
 * selected; indexOfId turns an id into the adapter position passed to notifyItemChanged.
 */
package app.adapter;

import com.bratetix.player.database.model.Identifiable;
import com.bratetix.player.view.ExpandablePlayerCard;
import com.bratetix.player.view.player.PlayerChangeListener;
import com.bratetix.player.view.player.PlayerChangeSource;
import com.bratetix.player.view.player.PlayerControls;

import java.util.List;

public abstract class SelectableListAdapter<Item extends Identifiable, VH extends HeaderFooterAdapter.ItemHolder<Item>> extends HeaderFooterAdapter<Item, VH> {

	private long selectedId = -1;

	public SelectableListAdapter(List<Item> items) {
		super(items);
	}

	/**
	 * Linear scan that returns the first match as an adapter position, or -1 when no item has that
	 * id.
	 */
	private int indexOfId(long id) {
		int size = dataCount();
		for (int dataIndex = 0; dataIndex < size; dataIndex++) {
			Item item = items.get(dataIndex);
			if (item.getId() == id) {
				return toAdapterPosition(dataIndex);
			}
		}
		return -1;
	}

	protected void clearSelection() {
		// The refresh is only queued, so by the time the old row rebinds selectedId is already -1
		// and the row draws as unselected.
		if (selectedId != -1) {
			int index = indexOfId(selectedId);
			if (index >= 0) {
				notifyItemChanged(index);
			}
			selectedId = -1;
		}
	}

	public void setSelectedId(long id) {
		int index = indexOfId(id);
		// An id not in the list is ignored and the current selection is kept.
		if (index >= 0) {
			clearSelection();
			selectedId = id;
			notifyItemChanged(index);
		}
	}

	@Override
	protected final void bindItem(VH itemHolder, int position) {
		Item item = getItemAt(position);
		boolean isSelected = item.getId() == selectedId;
		bindItem(itemHolder, position, isSelected);
		if (isSelected && itemHolder.itemView instanceof ExpandablePlayerCard) {
			// Rebinding a selected row expands it with isExpanding false; player activation below
			// passes true.
			bindExpandedItem(itemHolder, itemHolder.item, false);
		}
		if (itemHolder.itemView instanceof PlayerChangeSource) {
			((PlayerChangeSource) itemHolder.itemView)
					.setOnPlayerChangeListener(new PlayerChangeListener() {
						@Override
						public void onPlayerChanged(PlayerControls controls, boolean wasActive, boolean isActive) {
							// When a player stays active, the previously selected row is refreshed
							// before the selection moves.
							if (wasActive && isActive && selectedId != -1) {
								int index = indexOfId(selectedId);
								if (index >= 0) {
									notifyItemChanged(index);
								}
							}
							if (isActive) {
								Item item = itemHolder.item;
								// Uses the holder's item at callback time, which may differ from
								// the item bound when the listener was set.
								selectedId = item.getId();
								bindExpandedItem(itemHolder, item, true);
							} else if (wasActive) {
								// Deactivation clears the selection without refreshing any row.
								selectedId = -1;
							}
						}
					});
		}
	}

	public abstract void bindItem(VH itemHolder, int position, boolean isSelected);

	protected abstract void bindExpandedItem(VH itemHolder, Item item, boolean isExpanding);
}
