/*
 * Reads and saves shows in the local database. All list reads go through getByFlags, which filters
 * on the flags column, sorts by titleLetter and then by title ignoring case, and applies an
 * optional limit. Saves are queued as transactions on the shared transaction manager. BroadcastDao
 * calls getAllShows to attach shows to broadcasts.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmShow;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;
import java.util.Locale;

public class ShowDao extends BaseDao implements ShowRepository {

	public ShowDao(Context context) {
		super(context);
	}

	@Override
	public CpmShow findShow(String guid) {
		return new Select().from(CpmShow.class).where(Condition.column("guid").is(guid)).querySingle();
	}

	@Override
	public List<CpmShow> getAllShows() {
		// Returns only shows matching flag 1, with no row limit (-1).
		return getByFlags(1, -1);
	}

	@Override
	public List<CpmShow> getShows(int flags) {
		return getByFlags(flags, -1);
	}

	public List<CpmShow> getByFlags(int flags, int limit) {
		// The order clause expands to "titleLetter ASC, title COLLATE NOCASE ASC", so titles
		// within one letter sort without regard to case. SQLite treats a negative LIMIT such as -1
		// as no limit.
		return new Select().from(CpmShow.class)
				.where(buildFlagQuery("flags", flags))
				.orderBy(String.format(Locale.US, "%s ASC, %s COLLATE NOCASE ASC", "titleLetter", "title"))
				.limit(limit).queryList();
	}

	public void saveShow(final CpmShow show, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmShow> callback) {
		ResultTransaction<CpmShow> transaction = new ResultTransaction<CpmShow>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmShow executeBody() {
				return doSave();
			}

			public CpmShow doSave() {
				if (show != null) {
					show.save(preserveLocalChanges);
				}
				return show;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	public void saveShows(final List<CpmShow> showList, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<List<CpmShow>> callback) {
		ResultTransaction<List<CpmShow>> transaction = new ResultTransaction<List<CpmShow>>(new CallbackTransactionListener<>(callback)) {
			@Override
			public List<CpmShow> executeBody() {
				return doSave();
			}

			public List<CpmShow> doSave() {
				// Unlike the broadcast and explore batch saves, existing shows are not deleted
				// first; each show in the list is saved on its own.
				if (showList != null) {
					int count = showList.size();
					for (int i = 0; i < count; i++) {
						showList.get(i).save(preserveLocalChanges);
					}
				}
				return showList;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	public void saveShow(CpmShow show, CallbackTransactionListener.ResultCallback<CpmShow> callback) {
		saveShow(show, false, callback);
	}
}
