/*
 * Reads every stored download and sorts it with TrackSorter. createSync is not overridden, so no
 * network request is made.
 */
package app.loader;

import android.content.Context;

import app.data.DownloadDao;
import app.db.TrackSorter;
import app.image.SortOrder;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.Download;

import java.util.List;

/**
 * Stored downloads in the given order.
 */
public class SortedDownloadsLoader extends BaseLoader<List<Download>> {

    private final SortOrder sortOrder;

    public SortedDownloadsLoader(Context context, LoaderType type, SortOrder sortOrder) {
        super(context, type);
        this.sortOrder = sortOrder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Download> loadInBackground() {
        List<? extends ContentItem> downloads = new DownloadDao(getContext()).getAll();
        // The list is cast through List<?> because sortTracks takes List<ContentItem>. This relies
        // on sortTracks returning only the Download objects it was given.
        return (List<Download>) (List<?>) TrackSorter.sortTracks((List<ContentItem>) downloads, sortOrder);
    }
}
