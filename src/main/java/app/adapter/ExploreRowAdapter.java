/*
 * Packs explore entries into rows of cells and shows one row per RecyclerView item. setItems
 * greedily fills rows up to maxCellsPerRow cells, puts navigation entries into the row numbered
 * navRowIndex, and stops after maxRows rows. ExploreRowHolder rebuilds each row's LinearLayout
 * with one cell view per entry, sizes each cell by its span, and wires clicks to
 * ExploreItemListener. Play-all subscriptions made while binding go into the adapter's
 * CompositeSubscription, which disposeSubscriptions releases.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.image.PlayerBinder;
import app.media.PlaybackHelper;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.view.BaseCellView;
import com.bratetix.player.view.EditorsListView;
import com.bratetix.player.view.ExploreItemView;
import com.bratetix.player.view.ExploreNavView;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExploreRowAdapter extends RecyclerView.Adapter<ExploreRowAdapter.ExploreRowHolder> {

	private final ExploreItemListener itemListener;
	private int navigationStyle;
	private List<List<CpmExplore>> rows;
	private int maxCellsPerRow;
	private int cellWidth;
	private int navRowIndex;
	private int maxRows;
	private CompositeSubscription disposables;

	public static interface ExploreItemListener {
		void onShowSelected(CpmShow show, boolean autoplay);

		void onStorySelected(CpmStory story, boolean autoplay);

		void onPlaylistSelected(CpmPlaylist playlist, boolean autoplay);

		void onTopicSelected(CpmTopic topic, boolean autoplay);
	}

	public ExploreRowAdapter(List<CpmExplore> items,
			int maxCellsPerRow,
			int navRowIndex,
			int maxRows,
			int cellWidth,
			int navigationStyle,
			@NonNull ExploreItemListener listener) {
		this.maxCellsPerRow = maxCellsPerRow;
		this.navRowIndex = navRowIndex;
		this.maxRows = maxRows;
		this.cellWidth = cellWidth;
		this.navigationStyle = navigationStyle;
		this.disposables = new CompositeSubscription();
		this.itemListener = listener;
		setItems(items);
	}

	public void disposeSubscriptions() {
		disposables.unsubscribe();
	}

	public void setItems(List<CpmExplore> items) {
		// Works on a copy because fillRow removes each placed entry; the caller's list is not
		// changed.
		List<CpmExplore> temp = new ArrayList(items);
		boolean navPlaced = false;
		// Rows are counted from 1, so a navRowIndex of 1 puts navigation in the first row.
		int rowNumber = 1;
		rows = new ArrayList<>();
		while (temp.size() > 0) {
			ArrayList<CpmExplore> row = new ArrayList<>();
			if (!navPlaced && rowNumber == navRowIndex) {
				fillRowWithNavigation(temp, row);
				navPlaced = true;
			} else {
				fillRow(temp, row);
			}
			rows.add(row);
			rowNumber += 1;
			// For example, with maxRows 3, rowNumber reaches 4 after the third row and the method
			// returns. Remaining entries are dropped and the trailing navigation step below is
			// skipped.
			if (rowNumber > maxRows) {
				//too many rows
				return;
			}

		}

		// If entries run out before the navigation row is reached, navigation is appended as the
		// last row. For example, with navRowIndex 5 and only 2 rows built, rowNumber is 3 and a
		// navigation row becomes row 3. An empty item list yields a single navigation row whenever
		// navRowIndex is at least 1.
		if (!navPlaced && rowNumber <= navRowIndex) {
			ArrayList<CpmExplore> row = new ArrayList<>();
			fillRowWithNavigation(temp, row);
			rows.add(row);
		}
	}


	private void fillRowWithNavigation(List<CpmExplore> temp, List<CpmExplore> row) {
		// Style 3 makes a row of exactly two navigation entries and no content. Other styles use
		// one navigation entry and fill the rest of the row with content.
		if (this.navigationStyle == 3) {
			CpmExplore navExplore1 = new CpmExplore();
			navExplore1.type = "navigation";
			CpmExplore navExplore2 = new CpmExplore();
			navExplore2.type = "navigation";
			row.add(navExplore1);
			row.add(navExplore2);
		} else {
			CpmExplore navExplore = new CpmExplore();
			navExplore.type = "navigation";
			row.add(navExplore);
			fillRow(temp, row);
		}
	}


	private void fillRow(List<CpmExplore> sourceItems, List<CpmExplore> row) {
		int cellCursor = 0;
		if (!row.isEmpty()) {
			// A row that already starts with a navigation entry begins counting from that entry's
			// cell count, so content fills only the remaining cells.
			cellCursor = row.get(0).getNumCells();
		}
		Iterator<CpmExplore> explore = sourceItems.iterator();
		// Stops once the row is exactly full. An entry too wide for the space left is skipped and
		// stays for a later row. For example, with a maximum of 4 and entries sized 3, 2, 1, the
		// row takes 3 and 1, and the 2 moves to the next row.
		while (explore.hasNext() && cellCursor != maxCellsPerRow) {
			CpmExplore item = explore.next();
			if ((item.getNumCells() + cellCursor) <= maxCellsPerRow) {
				row.add(item);
				explore.remove();
				cellCursor += item.getNumCells();
			}
		}
	}

	/**
	 * This value and the other setters below only store the value. Row packing changes only on the
	 * next setItems; cellWidth, maxCellsPerRow and navigationStyle also reach cells on the next
	 * bind.
	 */
	public void setMaxCellsPerRow(int maxCellsPerRow) {
		this.maxCellsPerRow = maxCellsPerRow;
	}

	public void setNavRowIndex(int navRowIndex) {
		this.navRowIndex = navRowIndex;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setNavigationStyle(int navigationStyle) {
		this.navigationStyle = navigationStyle;
	}

	public ExploreRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout rowLayout = new LinearLayout(parent.getContext());
		rowLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.smallerMargin);
		rowLayout.setPadding(padding, 0, padding, padding);
		return new ExploreRowHolder(rowLayout);
	}

	public void onBindViewHolder(ExploreRowHolder holder, int position) {
		holder.bindCells(rows.get(position), cellWidth, maxCellsPerRow, navigationStyle, disposables, itemListener);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	public static class ExploreRowHolder extends RecyclerView.ViewHolder {
		private LinearLayout rowLayout;
		private Subscription playAllSubscription;

		public ExploreRowHolder(LinearLayout itemView) {
			super(itemView);
			this.rowLayout = itemView;
		}

		public void bindCells(List<CpmExplore> exploreItems,
				int cellWidth,
				int maxCellsPerRow,
				int navigationStyle,
				CompositeSubscription disposables,
				ExploreItemListener listener) {
			// Every bind builds fresh cell views instead of reusing the previous ones.
			rowLayout.removeAllViews();
			// Drops this holder's subscription from its previous bind before the cells are bound
			// again; every cell bound below keeps its own.
			if (this.playAllSubscription != null) {
				disposables.remove(this.playAllSubscription);
			}
			boolean navLoaded = false;
			for (CpmExplore item : exploreItems) {
				BaseCellView cell;
				Context context = rowLayout.getContext();
				switch (item.type) {
				case "navigation":
					// Maps the adapter style to a cell style: 1 gives 1, 2 gives 2, and any
					// unlisted style gives 0. Style 3 gives 2 to the first navigation cell and 1
					// to the second, since navLoaded is set after the first.
					int navStyle = 2;
					switch (navigationStyle) {
					case 1:
						navStyle = 1;
						break;
					case 2:
						break;
					case 3:
						if (navLoaded) {
							navStyle = 1;
						}
						break;
					default:
						navStyle = 0;
						break;
					}
					cell = new ExploreNavView(context, cellWidth, navStyle);
					navLoaded = true;
					break;
				case "playlist":
					cell = new EditorsListView(context, cellWidth, true, 1);
					this.playAllSubscription = PlaybackHelper.prepareGuid(cell.getPlayAllButton(), item.guid).subscribe();
					disposables.add(this.playAllSubscription);
					break;
				default:
					boolean overlayTitle = !item.type.equals("show");
					cell = new ExploreItemView(context, cellWidth, overlayTitle, true, true, 1);
					this.playAllSubscription = PlaybackHelper.prepareGuid(cell.getPlayAllButton(), item.guid).subscribe();
					disposables.add(this.playAllSubscription);
					break;
				}
				// In style 3 each of the two navigation cells spans half the row. For example,
				// with 4 cells per row each spans 2.0, so together they fill the row.
				if (item.type.equals("navigation") && navigationStyle == 3) {
					cell.setCellSpan(maxCellsPerRow / 2.0f);
				} else {
					cell.setCellSpan(item.getNumCells());
				}
				bindItemClick(cell, item, listener);
				this.rowLayout.addView(cell);
			}
		}

		private void bindItemClick(BaseCellView cell, CpmExplore explore, ExploreItemListener listener) {
			// Entries with no item, and types other than the four below, get no content or click
			// binding here.
			if (explore.item != null) {
				switch (explore.type) {
				case "story":
					final CpmStory story = (CpmStory) explore.item;
					PlayerBinder.bindStoryWithTitle(cell, story, story.displayTeaser);
					View.OnClickListener storyOpener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onStorySelected(story, false);
						}
					};
					// The play-all button and the whole cell share one opener, which always
					// reports autoplay as false.
					PlaybackHelper.bindExplore(cell.getPlayAllButton(), explore, storyOpener);
					cell.setOnClickListener(storyOpener);
					break;
				case "show":
					final CpmShow show = (CpmShow) explore.item;
					PlayerBinder.bindShow(cell, show, null);
					View.OnClickListener showOpener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onShowSelected(show, false);
						}
					};
					PlaybackHelper.bindExplore(cell.getPlayAllButton(), explore, showOpener);
					cell.setOnClickListener(showOpener);
					break;
				case "playlist":
					final CpmPlaylist playlist = (CpmPlaylist) explore.item;
					PlayerBinder.bindPlaylist(cell, playlist);
					View.OnClickListener playlistOpener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onPlaylistSelected(playlist, false);
						}
					};
					PlaybackHelper.bindExplore(cell.getPlayAllButton(), explore, playlistOpener);
					cell.setOnClickListener(playlistOpener);
					break;
				case "topic":
					final CpmTopic topic = (CpmTopic) explore.item;
					PlayerBinder.bindTopic(cell, topic);
					View.OnClickListener topicOpener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onTopicSelected(topic, false);
						}
					};
					PlaybackHelper.bindExplore(cell.getPlayAllButton(), explore, topicOpener);
					cell.setOnClickListener(topicOpener);
					break;
				}
			}
		}

	}

}
