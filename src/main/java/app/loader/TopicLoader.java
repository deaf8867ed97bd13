/*
 * Reads one topic by guid through TopicRepository and refreshes it through the app.loaders
 * TopicLoader of the same simple name.
 */
package app.loader;

import android.content.Context;

import app.data.TopicRepository;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmTopic;

/**
 * One topic.
 */
public class TopicLoader extends BaseLoader<CpmTopic> {

    private final String topicGuid;

    public TopicLoader(Context context, LoaderType type, String topicGuid) {
        super(context, type);
        this.topicGuid = topicGuid;
    }

    @Override
    public CpmTopic loadInBackground() {
        // A missing topic is delivered as null, so the loader reloads on every start.
        return new TopicRepository(getContext()).findTopic(topicGuid);
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new app.loaders.TopicLoader(getContext(), type, topicGuid);
    }
}
