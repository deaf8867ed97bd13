package remote;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Checks pledge-free status; the euid query value is appended by the parameter.
 */
public interface EuidService {

  @GET("members/api/pledgefree?euid=")
  Observable<String> fetchPledgeFree(@Query("euid") String euid);

}
