/*
 * Retrofit declaration that fetches the remote settings document from a fixed configuration path.
 */
package remote;

import com.bratetix.player.api.model.CpmSettings;

import retrofit2.http.GET;
import rx.Observable;

public interface SettingsService {
  @GET("v2/conf/android-prod-v2_1.json")
  Observable<CpmSettings> getSettings();
}
