/*
 * Retrofit declarations for the broadcast list and for a single broadcast, both returned as RxJava
 * observables.
 */
package remote;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmBroadcast;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

public interface BroadcastService {
  @GET("v2/broadcasts/")
  Observable<CpmResponse<CpmBroadcast>> getBroadcasts();

  @GET("v2/broadcasts/{broadcastId}")
  Observable<CpmBroadcast> getBroadcast(@Path("broadcastId") String broadcastId);
}
