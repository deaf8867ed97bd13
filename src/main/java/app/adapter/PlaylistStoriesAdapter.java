/*
 * Lists a playlist's stories below an optional title header, with a busy footer while the list is
 * empty. The header shows the playlist's title, description, share button, library toggle, icon,
 * play-all button and download-all button. Each story's download binding reports the playlist guid
 * and "PLAYLIST" as its parent. Header subscriptions live in a CompositeSubscription that
 * disposeSubscriptions releases. The listed items are playlist.stories as of construction;
 * setPlaylist changes only the playlist used by the header and as parent guid.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.image.PlaybackUtils;
import app.media.ItemActionListener;
import app.media.LibraryButtons;
import app.media.PlayButtonController;
import app.media.PlaybackHelper;
import app.model.Playable;
import app.model.Queue;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.BusyView;
import com.bratetix.player.view.PlaylistTitleView;

public class PlaylistStoriesAdapter extends BaseStoryListAdapter {
	private CpmPlaylist playlist;
	private boolean showHeader;
	private boolean downloadEnabled;
	private CompositeSubscription disposables;
	private Subscription playAllSubscription;
	private ItemActionListener downloadListener;

	public PlaylistStoriesAdapter(CpmPlaylist playlist,
			PlayButtonController expandBinder,
			ItemActionListener downloadCartBinder,
			ItemActionListener downloadBinder,
			@NonNull Queue selectedSource,
			ItemClickListener<CpmStory> moreListener,
			ItemClickListener<CpmStory> itemSelectedListener,
			boolean downloadEnabled,
			boolean showHeader) {
		// The playlist's own stories list becomes the adapter's data list; it is not copied here.
		super(playlist.stories, downloadBinder, expandBinder, selectedSource, moreListener, itemSelectedListener);
		this.playlist = playlist;
		this.downloadListener = downloadCartBinder;
		this.downloadEnabled = downloadEnabled;
		this.showHeader = showHeader;
		this.disposables = new CompositeSubscription();
		super.setShowDateHeaders(false);
	}

	@Override
	public String getParentGuid(Playable item) {
		return playlistId((CpmStory)item);
	}

	@Override
	public String getParentType(Playable item) {
		return playlistLabel((CpmStory)item);
	}

	public void disposeSubscriptions() {
		this.disposables.unsubscribe();
	}

	public void setPlaylist(CpmPlaylist playlist) {
		this.playlist = playlist;
	}


	@Override
	protected boolean hasHeader() {
		return showHeader;
	}

	@Override
	protected boolean hasFooter() {
		// The footer stays shown while the data list is null or empty. With a header and no
		// stories, the count is 2: header then footer.
		return items == null || items.isEmpty();
	}

	@Override
	public boolean hasPlayer() {
		return this.downloadEnabled;
	}

	@Override
	protected View createHeaderView(ViewGroup parent) {
		PlaylistTitleView titleView = new PlaylistTitleView(parent.getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(layoutParams);
		return titleView;
	}

	@Override
	protected View createFooterView(ViewGroup parent) {
		BusyView busyView = new BusyView(parent.getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		busyView.setLayoutParams(layoutParams);
		return busyView;
	}

	@Override
	protected void onBindHeader(View headerView) {
		// With no playlist, the header view stays unbound.
		if (playlist != null) {
			PlaylistTitleView header = (PlaylistTitleView) headerView;
			header.setTitle(playlist.title);
			header.setDescription(playlist.description);
			header.setupShareButton(playlist.title, playlist.guid);
			LibraryButtons.bindPlaylistToggle(header.getAddButton(), playlist);
			header.setIcon(playlist.imageId, PlaybackUtils.dimColor(playlist.primaryColor));
			// The header view drops its earlier play-state subscription itself and the one below
			// replaces its earlier one, so rebinding adds no live subscriptions; disposeSubscriptions
			// releases them.
			disposables.add(header.bindPlayAllButton(playlist.guid));
			//play all button for playlist
			if (playAllSubscription != null) {
				// Removing from the composite also unsubscribes the previous play-all subscription
				// before a new one replaces it.
				disposables.remove(playAllSubscription);
			}
			playAllSubscription = PlaybackHelper.preparePlaylist(header.getPlayAllButton(), playlist).subscribe();
			disposables.add(playAllSubscription);
			//download button for playlist
			this.downloadListener.setDownloadButton(header.getDownloadButton()).setDownloadItems(playlist.stories, playlist);
		}
	}

	public String playlistId(CpmStory story) {
		// Every story in this list reports the playlist's guid as its parent guid for the download
		// binding.
		return this.playlist.guid;
	}

	public String playlistLabel(CpmStory story) {
		// The same constant type label is used for every story in the list.
		return "PLAYLIST";
	}

}
