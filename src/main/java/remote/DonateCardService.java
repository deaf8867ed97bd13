/*
 * Retrofit declaration that fetches the donate card, with platform and name fixed in the query
 * string.
 */
package remote;

import com.bratetix.player.api.model.CpmDonateCard;

import retrofit2.http.GET;
import rx.Observable;

public interface DonateCardService {
  @GET("v2/cards/find?platform=ANDROID&name=DONATE")
  Observable<CpmDonateCard> getDonateCard();
}
