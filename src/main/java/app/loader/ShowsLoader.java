/*
 * Reads every show that ShowDao.getAllShows returns from the database and refreshes the list
 * through ShowListLoader.
 */
package app.loader;

import android.content.Context;

import app.data.ShowDao;
import app.loaders.NetworkLoader;
import app.loaders.ShowListLoader;

import com.bratetix.player.database.model.CpmShow;

import java.util.List;

/**
 * Listed shows, refreshed from the show list.
 */
public class ShowsLoader extends BaseLoader<List<CpmShow>> {

    public ShowsLoader(Context context, LoaderType type) {
        super(context, type);
    }

    @Override
    public List<CpmShow> loadInBackground() {
        // No filter applies here, so all instances read and sync the same data.
        return new ShowDao(getContext()).getAllShows();
    }

    @Override
    protected NetworkLoader<?, ?> createSync() {
        return new ShowListLoader(getContext(), type);
    }
}
