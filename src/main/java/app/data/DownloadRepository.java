package app.data;

import app.db.CallbackTransactionListener;
import com.bratetix.player.database.model.Download;

/**
 * Stores downloads keyed by their story guid or system download id.
 */
public interface DownloadRepository {
	/**
	 * The id is the system download id, which DownloadDao matches against the systemId column.
	 */
	Download findItemById(long downloadId);

	Download findItem(String storyGuid);

	void saveItem(Download download, CallbackTransactionListener.ResultCallback<Download> callback);

	void deleteItem(String storyGuid);
}
