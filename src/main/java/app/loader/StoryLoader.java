/*
 * Reads one story through StoryRepository.findStory and refreshes it through the app.loaders
 * StoryLoader with the same key.
 */
package app.loader;

import android.content.Context;

import app.data.StoryRepository;
import app.loaders.NetworkLoader;

import com.bratetix.player.database.model.CpmStory;

/**
 * One story, found by guid or slug.
 */
public class StoryLoader extends BaseLoader<CpmStory> {

    private final String storyGuid;

    public StoryLoader(Context context, LoaderType type, String storyGuid) {
        super(context, type);
        this.storyGuid = storyGuid;
    }

    public CpmStory loadStory() {
        // storyGuid is passed unchanged, so a slug works only if findStory accepts it.
        return new StoryRepository(getContext()).findStory(storyGuid);
    }

    @Override
    public CpmStory loadInBackground() {
        return loadStory();
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new app.loaders.StoryLoader(getContext(), type, storyGuid);
    }
}
