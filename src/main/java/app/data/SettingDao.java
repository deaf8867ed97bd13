/*
 * Keeps string settings as key-value rows in the local database. Reads query the row synchronously
 * through findSetting. Every write, boolean or string, builds a new CpmKeyValue and goes through
 * saveSetting, which queues a transaction on the shared transaction manager.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmKeyValue;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

public class SettingDao extends BaseDao implements SettingReader {

	public SettingDao(Context context) {
		super(context);
	}

	@Override
	public boolean getBoolean(String key) {
		CpmKeyValue setting = findSetting(key);
		// A missing row gives false, and so does any value other than "true" in any case: "TRUE"
		// gives true, while "yes" or a null value gives false.
		return setting != null && Boolean.parseBoolean(setting.value);
	}

	public String getValue(String key) {
		CpmKeyValue setting = findSetting(key);
		return setting == null ? null : setting.value;
	}

	public CpmKeyValue findSetting(String key) {
		return new Select().from(CpmKeyValue.class).where(Condition.column("keyValue").is(key)).querySingle();
	}

	public void putBoolean(String key, boolean value) {
		// Stores the text "true" or "false", which getBoolean reads back.
		putValue(key, String.valueOf(value), null);
	}

	public void saveBoolean(String key, boolean value, CallbackTransactionListener.ResultCallback<CpmKeyValue> callback) {
		putValue(key, String.valueOf(value), callback);
	}

	public void putValue(String key, String value) {
		putValue(key, value, null);
	}

	public void putValue(String key, String value, CallbackTransactionListener.ResultCallback<CpmKeyValue> callback) {
		// The write is only queued, so a read made right after this call can still see the old
		// value.
		saveSetting(new CpmKeyValue(key, value), callback);
	}

	public void saveSetting(final CpmKeyValue setting, CallbackTransactionListener.ResultCallback<CpmKeyValue> callback) {
		ResultTransaction<CpmKeyValue> transaction = new ResultTransaction<CpmKeyValue>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmKeyValue executeBody() {
				return doSave();
			}

			public CpmKeyValue doSave() {
				if (setting != null) {
					setting.save();
				}
				return setting;
			}
		};
		transactionManager.addTransaction(transaction);
	}
}
