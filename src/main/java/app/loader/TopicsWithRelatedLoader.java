/*
 * Reads all topics and, when storiesPerTopic is positive, builds a flat list of OnDemandItem rows
 * from each topic's newest stories. Rows are grouped by topic in the order the topics list has.
 * Each row copies story fields, adds the topic's guid and title, looks up its relation and keeps
 * the story. Both counts are also passed to TopicListLoader for the network sync.
 */
package app.loader;

import android.content.Context;
import android.util.Pair;

import app.data.StoryListDao;
import app.data.TopicRepository;
import app.loaders.NetworkLoader;
import app.loaders.TopicListLoader;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.OnDemandItem;

import java.util.ArrayList;
import java.util.List;

/**
 * All topics and, when storiesPerTopic is positive, that many newest stories of each topic in topic
 * order, filled the way OnDemandItemAdapter maps a row.
 */
public class TopicsWithRelatedLoader extends BaseLoader<Pair<List<CpmTopic>, List<OnDemandItem>>> {

    private final int storiesPerTopic;
    private final boolean replaceExisting;

    public TopicsWithRelatedLoader(Context context, LoaderType type) {
        // -1 turns off the related stories, so the second list of the pair stays empty.
        this(context, type, -1, false);
    }

    public TopicsWithRelatedLoader(Context context, LoaderType type, int storiesPerTopic,
                                   boolean replaceExisting) {
        super(context, type);
        this.storiesPerTopic = storiesPerTopic;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public Pair<List<CpmTopic>, List<OnDemandItem>> loadInBackground() {
        List<CpmTopic> topics = new TopicRepository(getContext()).getTopics(0);
        List<OnDemandItem> related = new ArrayList<>();
        StoryListDao relations = new StoryListDao(getContext());
        // The storiesPerTopic check sits in the loop condition, so 0 or a negative count skips
        // every topic.
        for (int i = 0; storiesPerTopic > 0 && i < topics.size(); i++) {
            CpmTopic topic = topics.get(i);
            // Each topic contributes at most storiesPerTopic stories. For example, 3 per topic
            // with 2 topics gives at most 6 rows, the first topic's rows first.
            for (CpmStory story : relations.getStories(2, topic.topicGuid, null, 0, 0, storiesPerTopic)) {
                OnDemandItem item = new OnDemandItem();
                item.topicGuid = topic.topicGuid;
                item.topicTitle = topic.title;
                item.storyGuid = story.storyGuid;
                // A story without a show gets a null show title.
                item.showTitle = story.show != null ? story.show.title : null;
                item.storyTitle = story.title;
                item.displayTitle = story.displayTitle;
                item.publishDate = story.publishDate;
                item.startTime = story.startTime;
                item.endTime = story.endTime;
                item.playPosition = story.playPosition;
                // This costs one extra relation query for every story row.
                item.relation = relations.findRelation(2, topic.topicGuid, story.storyGuid);
                item.story = story;
                related.add(item);
            }
        }
        return new Pair<>(topics, related);
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        // replaceExisting is used only by the sync and never by the database read.
        return new TopicListLoader(getContext(), type, storiesPerTopic, replaceExisting);
    }
}
