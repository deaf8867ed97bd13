/*
 * Supplies the list of broadcast segments; BroadcastSegmentDao implements it.
 */
package app.data;

import com.bratetix.player.database.model.CpmBroadcastSegment;

import java.util.List;

public interface SegmentProvider {
	List<CpmBroadcastSegment> getSegments();
}
