/*
 * Reads broadcasts from the local database and fills in their show and, on request, their segments
 * before returning them. Each read runs a DBFlow select. attachShows then loads every show once
 * through ShowDao and sets each broadcast's show by guid. attachSegments walks all segments from
 * BroadcastSegmentDao in guid order. Saves are queued as ResultTransaction objects on the shared
 * transaction manager, and the saved object or list is the transaction result given to the
 * callback's listener.
 */
package app.data;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmShow;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;
import java.util.Map;

public class BroadcastDao extends BaseDao {

	public BroadcastDao(Context context) {
		super(context);
	}

	public CpmBroadcast findByGuid(String broadcastGuid, boolean attachSegments) {
		// Fetches every row with this guid. Shows are attached to all of them, but only the first
		// is returned, and an empty result gives null.
		List<CpmBroadcast> broadcasts = new Select().from(CpmBroadcast.class).where(Condition.column("guid").is(broadcastGuid)).queryList();
		if (broadcasts.isEmpty()) {
			return null;
		} else {
			attachShows(broadcasts);
			if (attachSegments) {
				attachSegments(broadcasts);
			}
			return broadcasts.get(0);
		}
	}

	public List<CpmBroadcast> getRecent(boolean attachSegments) {
		// one week in milliseconds
		long afterDateTime = System.currentTimeMillis() - 604800000L;
		// The cutoff is now minus 7 × 86,400,000 ms. There is no upper bound, so broadcasts that
		// start in the future are included, ordered by startTime.
		List<CpmBroadcast> broadcasts = new Select().from(CpmBroadcast.class).where(Condition.column("startTime").greaterThan(afterDateTime)).orderBy(OrderBy.columns("startTime").ascending()).queryList();
		attachShows(broadcasts);
		if (attachSegments) {
			attachSegments(broadcasts);
		}
		return broadcasts;
	}

	public List<CpmBroadcast> getAll() {
		// Returns the same rows as getCurrent, without segments: only broadcasts that started
		// within the last week and before now.
		return getCurrent(false);
	}

	public List<CpmBroadcast> getCurrent(boolean attachSegments) {
		// Both bounds are strict. With now = 1,000,000,000,000, a row qualifies only if
		// 999,395,200,000 < startTime < 1,000,000,000,000.
		long now = System.currentTimeMillis();
		// started within the last week (in milliseconds) and before now
		List<CpmBroadcast> broadcasts = new Select().from(CpmBroadcast.class).where(Condition.column("startTime").greaterThan(now - 604800000L)).and(Condition.column("startTime").lessThan(now)).orderBy(OrderBy.columns("startTime").ascending()).queryList();
		attachShows(broadcasts);
		if (attachSegments) {
			attachSegments(broadcasts);
		}
		return broadcasts;
	}

	public void saveBroadcast(final CpmBroadcast broadcast, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmBroadcast> callback) {
		ResultTransaction<CpmBroadcast> transaction = new ResultTransaction<CpmBroadcast>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmBroadcast executeBody() {
				return doSave();
			}

			public CpmBroadcast doSave() {
				if (broadcast != null) {
					// A null broadcast saves nothing and yields null as the transaction result.
					broadcast.save(preserveLocalChanges);
				}
				return broadcast;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	public void saveBroadcasts(final List<CpmBroadcast> broadcastList, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<List<CpmBroadcast>> callback) {
		ResultTransaction<List<CpmBroadcast>> transaction = new ResultTransaction<List<CpmBroadcast>>(new CallbackTransactionListener<>(callback)) {
			@Override
			public List<CpmBroadcast> executeBody() {
				return doSave();
			}

			public List<CpmBroadcast> doSave() {
				if (broadcastList != null) {
					// The whole broadcast table is cleared before saving, so the list replaces all
					// stored broadcasts. An empty list leaves the table empty, while a null list
					// leaves it unchanged. Both steps run inside this one executeBody call.
					new Delete().from(CpmBroadcast.class).queryClose();
					int count = broadcastList.size();
					for (int i = 0; i < count; i++) {
						broadcastList.get(i).save(preserveLocalChanges);
					}
				}
				return broadcastList;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	private void attachShows(List<CpmBroadcast> broadcasts) {
		// 400 is only the map's initial capacity; the map grows if there are more shows.
		Map<String, CpmShow> showMap = new ArrayMap<>(400);
		// Add all shows to map
		List<CpmShow> shows = new ShowDao(context).getAllShows();
		int showCount = shows == null ? 0 : shows.size();
		for (int i = 0; i < showCount; i++) {
			CpmShow show = shows.get(i);
			showMap.put(show.getGuid(), show);
		}
		// Associate each broadcast with a show object
		int broadcastCount = broadcasts == null ? 0 : broadcasts.size();
		for (int i = 0; i < broadcastCount; i++) {
			CpmBroadcast broadcast = broadcasts.get(i);
			// A broadcast with an empty showGuid keeps whatever show it already had. A broadcast
			// whose guid has no matching show gets null.
			if (!TextUtils.isEmpty(broadcast.showGuid)) {
				broadcast.show = showMap.get(broadcast.showGuid);
			}
		}
	}

	/**
	 * Broadcasts are keyed by getPlayableId(), which is compared against each segment's
	 * broadcastGuid. Segments for broadcasts not in the list are skipped, and if two broadcasts
	 * share a playable id only the later one receives segments.
	 */
	private void attachSegments(List<CpmBroadcast> broadcasts) {
		Map<String, CpmBroadcast> broadcastMap = new ArrayMap<>(400);
		int segmentCount;
		int broadcastCount = broadcasts == null ? 0 : broadcasts.size();
		for (int i = 0; i < broadcastCount; i++) {
			CpmBroadcast broadcast = broadcasts.get(i);
			broadcastMap.put(broadcast.getPlayableId(), broadcast);
		}
		List<CpmBroadcastSegment> segments = new BroadcastSegmentDao(context).getSegments();
		segmentCount = segments == null ? 0 : segments.size();
		CpmBroadcast activeBroadcast = null;
		CpmBroadcastSegment currentSegment;
		for (int i = 0; i < segmentCount; i++) {
			currentSegment = segments.get(i);
			// Segments arrive sorted by broadcastGuid and then offset. A run of segments for one
			// broadcast therefore reuses activeBroadcast and skips the map lookup, and each
			// broadcast's segments are appended in offset order.
			if (activeBroadcast == null || !activeBroadcast.getPlayableId().equals(currentSegment.broadcastGuid)) {
				activeBroadcast = broadcastMap.get(currentSegment.broadcastGuid);
			}
			if (activeBroadcast != null) {
				activeBroadcast.getSegments().add(currentSegment);
			}
		}
	}
}
