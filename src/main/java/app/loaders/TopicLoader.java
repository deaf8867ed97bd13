package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.TopicRepository;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmTopic;

import remote.TopicService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Fetches details for a single topic.
 */
public class TopicLoader extends ModelLoader<CpmTopic> {

    private final String topicId;

    public TopicLoader(@NonNull Context context, @NonNull LoaderType config, String topicId) {
        // true turns on pending-story processing after the topic is saved.
        super(context, config, true);
        this.topicId = topicId;
    }


    @Override
    public String getRequestKey() {
        // Appending the ID gives each topic its own key and broadcast category.
        return config.getLoaderName() + topicId;
    }

    @Override
    protected Observable<CpmTopic> createCall(Retrofit retrofit) {
        return retrofit.create(TopicService.class)
                .getTopic(topicId);
    }

    @Override
    protected void persist(CpmTopic data, CallbackTransactionListener.ResultCallback<CpmTopic> resultCallback) {
        new TopicRepository(context)
                .saveTopic(data, true, resultCallback);
    }
}
