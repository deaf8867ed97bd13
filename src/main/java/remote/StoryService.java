/*
 * Retrofit declarations for stories: one story by id, and three list queries that always carry
 * audio=true.
 */
package remote;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmStory;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface StoryService {
  @GET("v2/stories/{storyId}")
  Observable<CpmStory> getStory(@Path("storyId") String storyId);

  @GET("v2/stories/?audio=true")
  Observable<CpmResponse<CpmStory>> getStories(@QueryMap Map<String, String> options,
                                           @Query("limit") int limit,
                                           @Query("offset") int offset);

  @GET("v2/stories/?audio=true")
  Observable<CpmResponse<CpmStory>> getStoriesOrdered(@QueryMap Map<String, String> options,
                                                  @Query("limit") int limit,
                                                  @Query("offset") int offset,
                                                  @Query("order") String order);

  @GET("v2/stories/?audio=true")
  Observable<CpmResponse<CpmStory>> getStoriesSince(@QueryMap Map<String, String> options,
                                                @Query("begin") String date);

}
