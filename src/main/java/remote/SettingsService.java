package remote;

import com.bratetix.player.api.model.CpmSettings;

import retrofit2.http.GET;

/**
 * Loads the remote app configuration from a fixed JSON file name.
 */
public interface SettingsService {
  @GET("v2/conf/android-prod-v2_1.json")
  bm.c_2<CpmSettings> getSettings();
}
