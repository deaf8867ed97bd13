/*
 * Looks up and saves playlists in the local database. Lookups are synchronous DBFlow selects, and
 * saves are queued as transactions on the shared transaction manager, with the playlist as the
 * callback result. StoryListDao also uses findPlaylist to title story items that belong to a
 * playlist.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmPlaylist;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class PlaylistDao extends BaseDao implements PlaylistRepository {

	public PlaylistDao(Context context) {
		super(context);
	}

	@Override
	public CpmPlaylist findPlaylist(String playlistGuid) {
		return new Select().from(CpmPlaylist.class).where(Condition.column("playlistGuid").is(playlistGuid)).querySingle();
	}

	public List<CpmPlaylist> getAll() {
		// Passes flags 0, so it returns the rows that buildFlagQuery matches for a zero flag.
		return getPlaylists(0);
	}

	@Override
	public List<CpmPlaylist> getPlaylists(int flags) {
		// Titles sort with SQLite's default binary collation, so case affects the order, unlike
		// the NOCASE sort in ShowDao.
		return new Select().from(CpmPlaylist.class)
				.where(buildFlagQuery("flags", flags))
				.orderBy(OrderBy.columns("title").ascending()).queryList();
	}

	@Override
	public void savePlaylist(final CpmPlaylist playlist, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmPlaylist> callback) {
		ResultTransaction<CpmPlaylist> transaction = new ResultTransaction<CpmPlaylist>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmPlaylist executeBody() {
				return doSave();
			}

			public CpmPlaylist doSave() {
				if (playlist != null) {
					// A null playlist saves nothing and yields null.
					playlist.save(preserveLocalChanges);
				}
				return playlist;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	/**
	 * Convenience overload that saves without preserving local changes.
	 */
	public void savePlaylist(CpmPlaylist playlist, CallbackTransactionListener.ResultCallback<CpmPlaylist> callback) {
		savePlaylist(playlist, false, callback);
	}
}
