/*
 * Contract for reading playlists by guid or by flags and for saving one, with the result reported
 * through the callback.
 */
package app.data;

import app.db.CallbackTransactionListener;
import com.bratetix.player.database.model.CpmPlaylist;

import java.util.List;

/**
 * Reads stored playlists and queues their saves.
 */
public interface PlaylistRepository {
	CpmPlaylist findPlaylist(String playlistGuid);

	List<CpmPlaylist> getPlaylists(int flags);

	void savePlaylist(CpmPlaylist playlist, boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmPlaylist> callback);
}
