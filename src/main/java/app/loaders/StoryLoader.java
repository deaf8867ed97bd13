/*
 * Loads one story by id through StoryService and saves it with StoryRepository. With
 * notifyNewItems true, load then runs the pending-story pass and reports added items.
 */
package app.loaders;

import android.content.Context;
import android.support.annotation.NonNull;

import app.data.StoryRepository;
import app.db.CallbackTransactionListener;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmStory;

import remote.StoryService;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Manages network request for a story and persists it to the database.
 */
public class StoryLoader extends ModelLoader<CpmStory> {

    private final String storyId;

    public StoryLoader(@NonNull Context context, @NonNull LoaderType config, String storyId) {
        super(context, config, true);
        this.storyId = storyId;
    }

    @Override
    public String getRequestKey() {
        // Appending the story id keeps each story's key separate.
        return config.getLoaderName() + storyId;
    }

    @Override
    protected Observable<CpmStory> createCall(Retrofit retrofit) {
        return retrofit.create(StoryService.class)
                .getStory(storyId);
    }

    @Override
    protected void persist(CpmStory data, CallbackTransactionListener.ResultCallback<CpmStory> resultCallback) {
        new StoryRepository(context)
                .saveStory(data, true, resultCallback);
    }
}
