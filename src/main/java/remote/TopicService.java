/*
 * Retrofit declarations for topics ordered by title and capped at 256: all topics, topics with
 * their audio stories, and one topic by id.
 */
package remote;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmTopic;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface TopicService {
  @GET("v2/topics/?order=title&limit=256")
  Observable<CpmResponse<CpmTopic>> getTopics();

  @GET("v2/topics/?stories.audio=true&order=title&limit=256")
  Observable<CpmResponse<CpmTopic>> getTopicsWithStories(@Query("stories.limit") int limit);

  @GET("v2/topics/{topicId}")
  Observable<CpmTopic> getTopic(@Path("topicId") String topicId);
}
