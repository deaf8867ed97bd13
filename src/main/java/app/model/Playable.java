/*
 * Contract for a playable item that can be parceled and identified. It exposes titles, timing,
 * position and state, and lists chapters that ChapterNavigator reads by start and duration.
 */
package app.model;

import android.os.Parcelable;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Identifiable;

import java.util.List;

/**
 * General playable item
 */
public interface Playable extends Parcelable, Identifiable {

    String getPlaybackUri();
    void setPlaybackUri(String playbackUri);
    String getPlayableId();
    String getLabelAt(long currentPosition);
    CpmStory getStory();
    String getDisplayTitle();
    String getShowTitle();

    long getStartTime();
    String getShowGuidOrNull();
    String getShowImageId();
    long getPlayPosition();
    boolean isStreamed();
    boolean isOnAir();
    boolean isBumper();

    int getPlayableType();
    int getAvailabilityState();
    long getLength();

    /**
     * chapterIndexAt treats a null or an empty list alike, as having no chapters.
     */
    List<? extends Chapter> getChapters();
    void setPlayPosition(long playPosition);

    /**
     * Start and duration define a span from start up to, but not including, start plus duration.
     */
    interface Chapter {
        String getTitle();
        long getDuration();
        long getStart();
        String getDescription();

        String getGuid();
    }
}
