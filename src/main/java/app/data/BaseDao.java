/*
 * Base for the data-access classes. It keeps an application context and the shared DBFlow
 * transaction manager for subclasses. It also turns bit-flag arguments into SQL fragments through
 * the BitFlagUpdate and WhereFlagBuilder helpers.
 */
package app.data;

import android.content.Context;
import android.support.annotation.NonNull;

import app.db.BitFlagUpdate;
import app.db.WhereFlagBuilder;
import com.raizlabs.android.dbflow.runtime.TransactionManager;

public abstract class BaseDao {

	protected final Context context;

	protected final TransactionManager transactionManager;

	public BaseDao(Context context) {
		// Keeps the application context rather than the Context passed in, so a DAO does not hold
		// on to an activity or other short-lived context.
		this.context = context.getApplicationContext();
		transactionManager = TransactionManager.getInstance();
	}

	protected String buildFlagUpdate(@NonNull String field, int flag, boolean add) {
		BitFlagUpdate flagUpdate = new BitFlagUpdate();
		// The add argument chooses between the set-bits form and the clear-bits form of the update
		// expression for the same field and flag.
		return add ? flagUpdate.setFlags(field, flag) : flagUpdate.clearFlags(field, flag);
	}

	protected String buildFlagQuery(@NonNull String field, int flag) {
		return new WhereFlagBuilder().whereFlagSet(field, flag).getQuery();
	}

	protected String buildJoinedFlagQuery(@NonNull String joinTable, @NonNull String joinField, int flag) {
		return new WhereFlagBuilder().whereFlagSetOnColumn(joinTable, joinField, flag).getQuery();
	}

	/**
	 * Negated form of buildJoinedFlagQuery: it matches rows where the flag is not set on the joined
	 * column.
	 */
	protected String buildJoinedFlagNotSetQuery(@NonNull String joinTable, @NonNull String joinField, int flag) {
		return new WhereFlagBuilder().whereFlagNotSetOnColumn(joinTable, joinField, flag).getQuery();
	}

	public enum Direction {
		ASCENDING, DESCENDING
	}
}
