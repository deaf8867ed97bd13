/*
 * Retrofit declaration that fetches one playlist by id, with the id placed in the URL path.
 */
package remote;

import com.bratetix.player.database.model.CpmPlaylist;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface PlaylistService {
  @GET("v2/playlists/{playlistId}")
  Observable<CpmPlaylist> getPlaylist(@Path("playlistId") String playlistId);
}
