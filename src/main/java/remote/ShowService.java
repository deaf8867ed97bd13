/*
 * Retrofit declaration for the show list, with the page size fixed at 256 in the query string.
 */
package remote;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmShow;

import retrofit2.http.GET;
import rx.Observable;

public interface ShowService {

  @GET("v2/shows/?limit=256")
  Observable<CpmResponse<CpmShow>> getShows();
}
