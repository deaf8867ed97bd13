/*
 * Reorders content items by a SortOrder: by publish date in either direction, randomly, or grouped
 * by source. Date sorts and shuffle change the given list in place and return it. BY_SOURCE also
 * sorts the given list but returns a new list. For grouping, the newest publish date is first
 * recorded for each source guid. Groups are then ordered by that date within three types, with
 * playlists first, then shows, then topics.
 */
package app.db;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import app.image.SortOrder;

import com.bratetix.player.database.model.ContentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TrackSorter {
    public static List<ContentItem> sortTracks(List<ContentItem> result, SortOrder sort) {
        // A SortOrder value without a case here returns the list unchanged.
        switch (sort) {
            case NEWEST_TO_OLDEST:
                Collections.sort(result, new Comparator<ContentItem>(){
                    public int compare(ContentItem track1, ContentItem track2) {
                        // The arguments are swapped so that later dates come first.
                        return track2.getStory().publishDate.compareTo(track1.getStory().publishDate);
                    }
                });
                break;
            case OLDEST_TO_NEWEST:
                Collections.sort(result, new Comparator<ContentItem>(){
                    public int compare(ContentItem track1, ContentItem track2) {
                        return track1.getStory().publishDate.compareTo(track2.getStory().publishDate);
                    }
                });
                break;
            case BY_SOURCE:
                result = sortBySource(result);
                break;
            case SHUFFLE:
                // Seeded from the clock, so calls made in different milliseconds get different
                // orders.
                Random rand = new Random(System.currentTimeMillis());
                Collections.shuffle(result, rand);
                break;
        }
        return result;
    }

    private static List<ContentItem> sortBySource(List<ContentItem> tracks) {
        // A map stays null for a type that never appears, and later steps treat null as an empty
        // group.
        Map<String, Date> playlistDates = null;
        Map<String, Date> showDates = null;
        Map<String, Date> topicDates = null;
        for (ContentItem track : tracks) {
            // Items of any other type get no date entry, so they are left out of the returned list
            // unless their source guid is also in one of the three maps.
            switch (track.getType()) {
                case "PLAYLIST":
                    if (playlistDates == null) {
                        playlistDates = new ArrayMap<>();
                    }
                    Date playlistDate = playlistDates.get(track.getSourceGuid());
                    // Keeps the newest date per source: for guid A with dates d1 < d2, the map
                    // ends with d2.
                    if (playlistDate == null || playlistDate.compareTo(track.getStory().publishDate) < 0) {
                        playlistDates.put(track.getSourceGuid(), track.getStory().publishDate);
                    }
                    break;
                case "SHOW":
                    if (showDates == null) {
                        showDates = new ArrayMap<>();
                    }
                    Date showDate = showDates.get(track.getSourceGuid());
                    if (showDate == null || showDate.compareTo(track.getStory().publishDate) < 0) {
                        showDates.put(track.getSourceGuid(), track.getStory().publishDate);
                    }
                    break;
                case "TOPIC":
                    if (topicDates == null) {
                        topicDates = new ArrayMap<>();
                    }
                    Date topicDate = topicDates.get(track.getSourceGuid());
                    if (topicDate == null || topicDate.compareTo(track.getStory().publishDate) < 0) {
                        topicDates.put(track.getSourceGuid(), track.getStory().publishDate);
                    }
                    break;
            }
        }

        final ArrayList<Pair<String, Date>> playlistEntries = sortedGroupEntries(playlistDates);
        final ArrayList<Pair<String, Date>> showEntries = sortedGroupEntries(showDates);
        final ArrayList<Pair<String, Date>> topicEntries = sortedGroupEntries(topicDates);

        // Sorts by source guid; within one source, playlists go by descending position and shows
        // and topics go newest first. appendGroup keeps this inner order when it copies each
        // source's items.
        Collections.sort(tracks, new Comparator<ContentItem>() {
            @Override
            public int compare(ContentItem track1, ContentItem track2) {
                if (track1.getSourceGuid().equals(track2.getSourceGuid())) {
                    switch (track1.getType()) {
                        case "PLAYLIST":
                            return track2.getPosition() - track1.getPosition();
                        case "SHOW":
                        case "TOPIC":
                            return track2.getStory().publishDate.compareTo(track1.getStory().publishDate);
                    }
                }
                // Equal guids of any other type fall through to here and compare as equal.
                return track1.getSourceGuid().compareTo(track2.getSourceGuid());
            }
        });

        List<ContentItem> result = new ArrayList<>();
        // The group order is fixed: playlists, then shows, then topics.
        appendGroup(result, tracks, playlistEntries);
        appendGroup(result, tracks, showEntries);
        appendGroup(result, tracks, topicEntries);
        return result;
    }

    private static void appendGroup(List<ContentItem> result, List<ContentItem> tracks, ArrayList<Pair<String, Date>> entries) {
        if (entries != null) {
            // Scans the whole list once per source, so the cost grows with the number of sources
            // times the number of items.
            for (Pair<String, Date> entry : entries) {
                for (ContentItem track : tracks) {
                    if (track.getSourceGuid().equals(entry.first)) {
                        result.add(track);
                    }
                }
            }
        }
    }

    private static ArrayList<Pair<String, Date>> sortedGroupEntries(Map<String, Date> dates) {
        // Returns null for a null map, so appendGroup skips that group.
        ArrayList<Pair<String, Date>> entries = null;
        if (dates != null) {
            entries = new ArrayList<>();
            for (Map.Entry<String, Date> entry : dates.entrySet()) {
                entries.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
            Collections.sort(entries, new Comparator<Pair<String, Date>>() {
                @Override
                public int compare(Pair<String, Date> o1, Pair<String, Date> o2) {
                    // Newest date first, so the source with the most recent story leads its group.
                    return o2.second.compareTo(o1.second);
                }
            });
        }
        return entries;
    }
}
