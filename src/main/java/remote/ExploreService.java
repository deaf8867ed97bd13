/*
 * Retrofit declaration for the explore list, returned as a plain list rather than a paged
 * response.
 */
package remote;

import com.bratetix.player.database.model.CpmExplore;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;

public interface ExploreService {
  @GET("v2/explore/")
  Observable<List<CpmExplore>> getExplore();
}
