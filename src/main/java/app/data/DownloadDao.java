/*
 * Stores and looks up download records in the local database. Lookups are synchronous DBFlow
 * selects keyed by systemId, storyGuid or downloadGuid. Saves and deletes are wrapped in
 * ResultTransaction objects and queued on the shared transaction manager. enqueueDownload feeds
 * items from an Rx observable into saveItem.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import app.db.UnsubscribeSubscriber;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.bratetix.player.database.model.Download;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class DownloadDao extends BaseDao implements DownloadRepository {

	public DownloadDao(Context context) {
		super(context);
	}

	/**
	 * Each emitted item is cast to Download, so the observable must emit only Downloads. Each one
	 * is saved on the IO scheduler through a fresh DownloadDao with no callback.
	 */
	public static void enqueueDownload(final Context context, Observable<Download> downloadObservable) {
		// subscribeOn moves the subscription work onto the IO scheduler; saveItem itself only
		// queues a transaction.
		downloadObservable.subscribeOn(Schedulers.io()).subscribe(new UnsubscribeSubscriber() {
			@Override
			public void onNext(Object object) {
				storeDownload((Download) object);
			}

			public void storeDownload(Download download) {
				new DownloadDao(context).saveItem(download, null);
			}
		});
	}

	@Override
	public Download findItemById(long downloadId) {
		// querySingle gives the first matching row, or null when none matches.
		return new Select().from(Download.class).where(Condition.column("systemId").is(downloadId)).querySingle();
	}

	@Override
	public Download findItem(String storyGuid) {
		return new Select().from(Download.class).where(Condition.column("storyGuid").is(storyGuid)).querySingle();
	}

	public Download findByDownloadGuid(String downloadGuid) {
		return new Select().from(Download.class).where(Condition.column("downloadGuid").is(downloadGuid)).querySingle();
	}

	public List<Download> getAll() {
		// Passes no flag bits to getByFlags, so the filter is whatever buildFlagQuery produces for
		// a zero flag.
		return getByFlags(0);
	}

	public List<Download> getByFlags(int flags) {
		return new Select().from(Download.class).where(buildFlagQuery("flags", flags)).queryList();
	}

	@Override
	public void saveItem(final Download download, CallbackTransactionListener.ResultCallback<Download> callback) {
		ResultTransaction<Download> transaction = new ResultTransaction<Download>(new CallbackTransactionListener<>(callback)) {
			@Override
			public Download executeBody() {
				return doSave();
			}

			public Download doSave() {
				if (download != null) {
					// A null download saves nothing and yields null as the result.
					download.save();
				}
				return download;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	@Override
	public void deleteItem(final String storyGuid) {
		deleteItem(storyGuid, null);
	}

	public void deleteItem(final String storyGuid, CallbackTransactionListener.ResultCallback<Boolean> callback) {
		ResultTransaction<Boolean> transaction = new ResultTransaction<Boolean>(new CallbackTransactionListener<>(callback)) {
			@Override
			public Boolean executeBody() {
				return doDelete();
			}

			public Boolean doDelete() {
				new Delete().from(Download.class).where(Condition.column("storyGuid").is(storyGuid)).queryClose();
				// Every download with this storyGuid is removed, and the result is true whether or
				// not any row matched.
				return true;
			}
		};
		transactionManager.addTransaction(transaction);
	}
}
