/*
 * Loads on a background thread, through the BaseLoader base class, the stories that have a
 * recorded last play time, as one list read from the database.
 */
package loader;

import android.content.Context;

import app.loader.BaseLoader;
import app.loader.LoaderType;

import com.bratetix.player.database.model.CpmStory;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

/**
 * Recently played stories, the last played first.
 */
public class StoriesLoader extends BaseLoader<List<CpmStory>> {

    public StoriesLoader(Context context, LoaderType type) {
        super(context, type);
    }

    @Override
    public List<CpmStory> loadInBackground() {
        // Rows with lastPlayDate of 0 or below are dropped; descending order puts the largest,
        // latest value first.
        return new Select().from(CpmStory.class)
                .where(Condition.column("lastPlayDate").greaterThan(0))
                .orderBy(OrderBy.columns("lastPlayDate").descending()).queryList();
    }
}
