package remote;

import com.bratetix.player.database.model.CpmExplore;

import java.util.List;

import retrofit2.http.GET;

/**
 * Loads the explore sections as a bare list, not wrapped in a response object.
 */
public interface ExploreService {
  @GET("v2/explore/")
  bm.c_2<List<CpmExplore>> getExplore();
}
