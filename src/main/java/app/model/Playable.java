package app.model;

import android.os.Parcelable;

import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.BaseModel2;

import java.util.List;

/**
 * General playable item
 */
public interface Playable extends Parcelable, BaseModel2 {

    String getTitle();
    void setTitle(String title);
    String getSubtitle();
    String getLabelAt(long currentPosition);
    CpmStory getStory();
    String getSlug();
    String getId2();

    long getDuration();
    String getImageUrl();
    String getDescription();
    long getReleaseTime();
    boolean isDownloaded();
    boolean isPlayable();
    boolean isLive();

    int getIndex();
    int getCount();
    long getLength();

    List<? extends Chapter> getChapters();
    void setPosition(long lastPosition);

    /**
     * A timed section of a playable; start and duration share the units of the playback position
     * used by ChapterNavigator.
     */
    interface Chapter {
        String getTitle();
        long getDuration();
        long getStart();
        String getUrl();

        String getId3();
    }
}
