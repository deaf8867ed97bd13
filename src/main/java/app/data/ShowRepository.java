/*
 * Contract for looking up shows by guid, all at once, or by flags.
 */
package app.data;

import com.bratetix.player.database.model.CpmShow;

import java.util.List;

/**
 * Reads stored shows.
 */
public interface ShowRepository {
	CpmShow findShow(String guid);

	List<CpmShow> getAllShows();

	List<CpmShow> getShows(int flags);
}
