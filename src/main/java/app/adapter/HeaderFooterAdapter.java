/*
 * Base RecyclerView adapter that wraps a data list with an optional header at position 0 and an
 * optional footer at the last position. Subclasses turn these on by overriding hasHeader and
 * hasFooter. Adapter positions and data indices differ by one when a header exists;
 * toAdapterPosition and getItemAt convert between them. View types 1, 2 and 3 mark header, data
 * and footer rows. The RecyclerView callbacks route through createHolder and bindHolder to the
 * header/footer hooks or to the subclass's createItemHolder and bindItem. ItemHolder forwards
 * clicks on content rows to an ItemClickListener along with the bound item.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HeaderFooterAdapter<Item, VH extends HeaderFooterAdapter.ContentViewHolder> extends RecyclerView.Adapter {

	protected List<Item> items;

	public HeaderFooterAdapter(List<Item> items) {
		this.items = items;
	}

	public interface ItemClickListener<Item> {
		void onItemClick(Item item);
	}

	public static class ContentViewHolder extends RecyclerView.ViewHolder {
		public boolean isContentRow;

		ContentViewHolder(View itemView, boolean isContentRow) {
			super(itemView);
			this.isContentRow = isContentRow;
		}
	}

	@Override
	public long getItemId(int adapterPosition) {
		// By default the id is the position; adapters that enable stable ids override this.
		return adapterPosition;
	}

	@Override
	public int getItemCount() {
		// For example, 5 items with both a header and a footer give a count of 7.
		int dataCount = dataCount();
		if (hasHeader()) {
			dataCount += 1;
		}
		if (hasFooter()) {
			dataCount += 1;
		}
		return dataCount;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((ContentViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	/*	Types of Logical rows	*/

	@Override
	public int getItemViewType(int adapterPosition) {
		if (hasHeader() && adapterPosition == 0) {
			return 1;
		}
		// The footer is found through getItemCount. With a header, a footer and no data the count
		// is 2, so position 1 is the footer.
		if (hasFooter() && adapterPosition == getItemCount() - 1) {
			return 3;
		}
		//data view type
		return 2;
	}

	/*	Logical Rows	*/

	public int indexOf(Item item) {
		// A null item returns -1. Equality uses equals, so the first equal item wins, and the
		// result is an adapter position, not a data index.
		if (item != null) {
			int size = items != null ? items.size() : 0;
			for (int dataIndex = 0; dataIndex < size; dataIndex++) {
				if (item.equals(getDataItem(dataIndex))) {
					return toAdapterPosition(dataIndex);
				}
			}
		}
		return -1;
	}

	public void refreshItem(Item item) {
		int index = indexOf(item);
		if (index >= 0) {
			notifyItemChanged(index);
		}
	}

	public List<Item> getItems() {
		return items;
	}

	public Item getItemAt(int adapterPosition) {
		// With a header, adapter position 3 maps to data index 2. The header position maps to -1
		// and the footer position to the list size, so both return null.
		int idx = adapterPosition;
		if (hasHeader()) {
			idx -= 1;
		}
		return getDataItem(idx);
	}

	public Item getDataItem(int dataIndex) {
		int size = dataCount();
		// Out-of-range indices return null instead of throwing.
		if (dataIndex >= 0 && dataIndex < size) {
			return items.get(dataIndex);
		}
		return null;
	}

	/**
	 * Stores the given list as is and refreshes every row.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	protected int toAdapterPosition(int dataIndex) {
		int adapterIndex = dataIndex;
		if (hasHeader()) {
			adapterIndex += 1;
		}
		return adapterIndex;
	}

	//first content line
	public int firstItemPosition() {
		return toAdapterPosition(0);
	}

	public int dataCount() {
		return items != null ? items.size() : 0;
	}

	/*
	** Logical row views
	*/

	public final void bindHolder(ContentViewHolder itemHolder, int adapterPosition) {
		// Checks run in the same order as getItemViewType. Header and footer holders are built
		// with isContentRow false, so they never reach bindItem.
		if (hasHeader() && adapterPosition == 0) {
			onBindHeader(itemHolder.itemView);
		} else if (hasFooter() && adapterPosition == getItemCount() - 1) {
			onBindFooter(itemHolder.itemView);
		} else if (itemHolder.isContentRow) {
			bindItem((VH) itemHolder, adapterPosition);
		}
	}


	public ContentViewHolder createHolder(ViewGroup parent, int viewType) {
		ContentViewHolder viewHolder;
		switch (viewType) {
		case 1:
			viewHolder = new ContentViewHolder(createHeaderView(parent), false);
			break;
		case 3:
			viewHolder = new ContentViewHolder(createFooterView(parent), false);
			break;
		default:
			// Every type other than 1 and 3 goes to the subclass, including the subclass's own
			// custom types.
			viewHolder = createItemHolder(parent, viewType);
			break;
		}
		return viewHolder;
	}


	//headers/footers may not need to be managed
	protected boolean hasHeader() {
		return false;
	}

	protected boolean hasFooter() {
		return false;
	}

	protected abstract VH createItemHolder(ViewGroup parent, int viewType);

	/*
	* Optional header and footer hooks
	* */

	protected View createHeaderView(ViewGroup parent) {
		// A subclass that turns on the header must override this, because a RecyclerView holder
		// cannot wrap a null view; the same holds for the footer below.
		return null;
	}

	protected View createFooterView(ViewGroup parent) {
		return null;
	}

	protected void onBindHeader(View headerView) {
	}

	protected void onBindFooter(View footerView) {
	}

	protected abstract void bindItem(VH itemHolder, int adapterPosition);

	public static abstract class ItemHolder<Item> extends ContentViewHolder implements View.OnClickListener {

		protected ItemClickListener<Item> listener;
		protected Item item;

		ItemHolder(View itemView, ItemClickListener<Item> listener, boolean isContentRow) {
			super(itemView, isContentRow);
			this.listener = listener;
			// The holder handles clicks only when a listener is given and the row is a content
			// row; otherwise any click listener on the view is cleared.
			itemView.setOnClickListener(listener != null && isContentRow ? this : null);
		}

		ItemHolder(View itemView) {
			this(itemView, null, true);
		}

		ItemHolder(View itemView, ItemClickListener<Item> listener) {
			this(itemView, listener, true);
		}

		public Item getItem() {
			return this.item;
		}

		public void setItem(Item item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			// Reports the item last set through setItem, which is null until the first bind.
			if (this.isContentRow && this.listener != null) {
				this.listener.onItemClick(this.item);
			}
		}
	}

}
