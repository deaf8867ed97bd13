/*
 * Loads every broadcast segment, sorted by broadcastGuid and then offset, as the SegmentProvider.
 * BroadcastDao relies on this sort order when it groups segments by broadcast.
 */
package app.data;

import android.content.Context;

import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class BroadcastSegmentDao extends BaseDao implements SegmentProvider {

	public BroadcastSegmentDao(Context context) {
		super(context);
	}

	@Override
	public List<CpmBroadcastSegment> getSegments() {
		return new Select().from(CpmBroadcastSegment.class).orderBy(OrderBy.columns("broadcastGuid", "offset").ascending()).queryList();
	}
}
