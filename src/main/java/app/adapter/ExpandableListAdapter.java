/*
 * Adds inline player and download controls to a selectable list of playable items. When a row
 * whose view is an ExpandablePlayerCard is bound as expanded, its small player controls go to the
 * play-button controller and its download button goes to the download listener, both pointed at
 * that row's item. The queue set through the constructor or setQueue is shared state. It is passed
 * to the controller, decides whether an item is bound with a playlist, and is handed to
 * PlaybackController when its name matches the queue now playing. Subclasses supply the parent
 * guid and type used for downloads.
 */
package app.adapter;

import android.support.annotation.Nullable;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Playable;
import app.model.PlaybackController;
import app.model.Queue;
import com.bratetix.player.view.ExpandablePlayerCard;
import com.bratetix.player.view.player.PlayerControls;

import java.util.List;

public abstract class ExpandableListAdapter<Item extends Playable, VH extends HeaderFooterAdapter.ItemHolder<Item>>
		extends SelectableListAdapter<Item, VH> {
	private PlayButtonController expandBinder;
	private ItemActionListener downloadBinder;
	/**
	 * May be null; in that case expanded items are bound on their own, with no playlist.
	 */
	private Queue selectedSource;
	private long pendingId = -1;

	public ExpandableListAdapter(List<Item> items,
			ItemActionListener downloadBinder,
			PlayButtonController expandBinder,
			@Nullable Queue playlist) {
		super(items);
		this.expandBinder = expandBinder;
		this.downloadBinder = downloadBinder;
		this.selectedSource = playlist;
	}

	/**
	 * Also re-points the controller. If the player's current queue has the same name as the new
	 * source, PlaybackController is asked to play the new source. For example, with a playing
	 * queue named "X" and a new source named "X", playQueue(source) is called; with different
	 * names nothing is played.
	 */
	public void setQueue(Queue source) {
		this.selectedSource = source;
		if (this.expandBinder != null) {
			this.expandBinder.setPlaylist(source);
		}
		PlaybackController controller = PlaybackController.getInstance();
		Queue playlist = controller.getPlayerState().getQueue();
		// Nothing is played when the player has no queue or the new source is null.
		if (playlist != null && this.selectedSource != null) {
			String playingQueueName = playlist.getName();
			if (playingQueueName != null && playingQueueName.equals(this.selectedSource.getName())) {
				controller.playQueue(this.selectedSource);
			}
		}
	}

	@Override
	protected void bindExpandedItem(VH itemHolder, Item item, boolean isExpanding) {
		// Only ExpandablePlayerCard rows get controls; any other view is left as is, and
		// isExpanding is not read here.
		if (itemHolder.itemView instanceof ExpandablePlayerCard) {
			ExpandablePlayerCard expandablePlayerLayout = (ExpandablePlayerCard) itemHolder.itemView;
			PlayerControls smallPlayer = expandablePlayerLayout.getExpandingButtonView();
			if (this.expandBinder != null) {
				this.expandBinder.setSmallPlayer(smallPlayer);
				if (this.selectedSource != null) {
					// With a source, the item is bound together with that queue; without one,
					// setPlayable receives false as its third argument.
					expandBinder.setPlayableWithPlaylist(item, item.getAvailabilityState(), this.selectedSource);
				} else {
					expandBinder.setPlayable(item, item.getAvailabilityState(), false);
				}
			}

			if (this.downloadBinder != null) {
				this.downloadBinder.setDownloadButton(smallPlayer.getDownloadButton());
				// The parent type and guid come from the subclass hooks and travel with the item
				// to the download listener.
				this.downloadBinder.setDownloadItem(item, getParentType(item), getParentGuid(item));
			}
		}
	}

	//	Abstract Methods

	public abstract String getParentGuid(Playable item);

	/**
	 * Called on every expanded bind while a download listener is set, together with getParentGuid,
	 * for the same item.
	 */
	public abstract String getParentType(Playable item);
}
