package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import app.data.StoryRepository;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;
import java.util.Map;

import remote.StoryService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for stories and persists them to the database.
 */
public class StoryListLoader extends ResponseListLoader<CpmStory> {

    private final String filterKey;
    private final String filterValue;
    private String pageToken;
    private String sortOrder;
    private int limit;
    private int offset;

    public StoryListLoader(@NonNull Context context, @NonNull LoaderType config,
                           String filterKey, String filterValue, int limit, int offset,
                           String order) {
        this(context, config, filterKey, filterValue, limit, offset, order, true);
    }

    public StoryListLoader(@NonNull Context context, @NonNull LoaderType config,
                           String filterKey, String filterValue, int limit, int offset,
                           String order, boolean notifyNewItems) {
        super(context, config, notifyNewItems);
        this.filterKey = filterKey;
        this.filterValue = filterValue;
        this.limit = limit;
        this.offset = offset;
        this.sortOrder = order;
    }

    @Override
    public String getRequestKey() {
        // Filter, paging and order all go into the key, the numbers kept apart, so loaders making
        // different requests never share a key.
        return config.getLoaderName() + filterKey + filterValue + "/" + offset + "/" + limit + "/" + sortOrder;
    }

    @Override
    protected Observable<CpmResponse<CpmStory>> createCall(Retrofit retrofit) {
        StoryService storyService = retrofit.create(StoryService.class);
        Map<String, String> params = new ArrayMap<>();
        params.put(filterKey, filterValue);
        // A page token takes priority and ignores limit, offset and order. Nothing assigns it, so
        // this branch does not run.
        if (pageToken != null) {
            return storyService.getStoriesSince(params, pageToken);
        }
        if (sortOrder != null) {
            return storyService.getStoriesOrdered(params, limit, offset, sortOrder);
        }
        return storyService.getStories(params, limit, offset);
    }

    @Override
    protected void persist(CpmResponse<CpmStory> response, CallbackTransactionListener.ResultCallback<List<CpmStory>> resultCallback) {
        // Stories are tied to a topic only when filtering by "topic".
        String topic = filterKey.equals("topic") ? filterValue : null;
        new StoryRepository(context)
                .saveStories(response.items, true, topic, resultCallback);
    }
}
