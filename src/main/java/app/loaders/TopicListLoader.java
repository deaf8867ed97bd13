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

    private final int storiesPerTopic;
    private final boolean replaceExisting;

    public TopicListLoader(@NonNull Context context, @NonNull LoaderType config) {
        // -1 loads the topics without stories; the key then ends in "-1".
        this(context, config, -1, false);
    }

    public TopicListLoader(@NonNull Context context, @NonNull LoaderType config,
                           int storiesPerTopic, boolean replaceExisting) {
        super(context, config, true);
        this.storiesPerTopic = storiesPerTopic;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public String getRequestKey() {
        return config.getLoaderName() + storiesPerTopic;
    }

    @Override
    protected Observable<CpmResponse<CpmTopic>> createCall(Retrofit retrofit) {
        TopicService topicService = retrofit.create(TopicService.class);
        // Zero or negative values fetch the plain topic list; a positive value fetches every topic
        // with up to that many of its stories.
        return (storiesPerTopic <= 0) ? topicService.getTopics() : topicService.getTopicsWithStories(storiesPerTopic);
    }

    @Override
    protected void persist(CpmResponse<CpmTopic> response, CallbackTransactionListener.ResultCallback<List<CpmTopic>> resultCallback) {
        // replaceExisting is passed on to the save, which decides how stored topics are handled.
        new TopicRepository(context)
                .saveTopics(response.items, true, replaceExisting, resultCallback);
    }
}
