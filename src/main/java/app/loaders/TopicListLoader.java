package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.TopicRepository;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmTopic;

import java.util.List;

import remote.TopicService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for topics and persists them to the database.
 */
public class TopicListLoader extends ResponseListLoader<CpmTopic> {

    private final int topicId;
    private final boolean replaceExisting;

    public TopicListLoader(@NonNull Context context, @NonNull LoaderType config) {
        // -1 loads all topics; the key then ends in "-1".
        this(context, config, -1, false);
    }

    public TopicListLoader(@NonNull Context context, @NonNull LoaderType config,
                           int topicId, boolean replaceExisting) {
        super(context, config, true);
        this.topicId = topicId;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public String buildUrl() {
        return config.getLoaderName() + topicId;
    }

    @Override
    protected Observable<CpmResponse<CpmTopic>> createCall(Retrofit retrofit) {
        TopicService topicService = retrofit.create(TopicService.class);
        // Zero or negative IDs fetch the plain topic list; positive IDs fetch that topic with its
        // stories.
        return (topicId <= 0) ? topicService.getTopics() : topicService.getTopicsWithStories(topicId);
    }

    @Override
    protected void persist(CpmResponse<CpmTopic> response, CallbackTransactionListener.ResultCallback<List<CpmTopic>> resultCallback) {
        // replaceExisting is passed on to the save, which decides how stored topics are handled.
        new TopicRepository(context)
                .saveTopics(response.items, true, replaceExisting, resultCallback);
    }
}
