/*
 * Reads and replaces the explore entries kept in the local database. Reads are synchronous selects
 * ordered by itemOrder, and saves are queued as a transaction on the shared transaction manager.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmExplore;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;
import java.util.UUID;

public class ExploreDao extends BaseDao {

	public ExploreDao(Context context) {
		super(context);
	}

	public List<CpmExplore> getByType(String type) {
		From<CpmExplore> query = new Select().from(CpmExplore.class);
		// A null type skips the filter and returns entries of every type.
		if (type != null) {
			query.where(Condition.column("type").is(type));
		}
		return query.orderBy(OrderBy.columns("itemOrder").ascending()).queryList();
	}

	public void saveExplores(final List<CpmExplore> exploreList, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<List<CpmExplore>> callback) {
		ResultTransaction<List<CpmExplore>> transaction = new ResultTransaction<List<CpmExplore>>(new CallbackTransactionListener<>(callback)) {
			@Override
			public List<CpmExplore> executeBody() {
				return doSave();
			}

			public List<CpmExplore> doSave() {
				if (exploreList != null) {
					// Clears every stored entry first, so the list replaces them all; a null list
					// leaves the table as it is.
					new Delete().from(CpmExplore.class).queryClose();
					// One random guid is shared by all entries in a batch, which marks them as
					// saved together.
					String exploreGuid = UUID.randomUUID().toString();
					int count = exploreList.size();
					for (int i = 0; i < count; i++) {
						exploreList.get(i).exploreGuid = exploreGuid;
						exploreList.get(i).save(preserveLocalChanges);
					}
				}
				return exploreList;
			}
		};
		transactionManager.addTransaction(transaction);
	}
}
