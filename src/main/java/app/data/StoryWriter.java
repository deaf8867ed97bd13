/*
 * Contract for story writes, which StoryRepository implements by queuing transactions. Saves
 * report through the callback, while the flag, last-play-date and play-position updates take none.
 */
package app.data;

import app.db.CallbackTransactionListener;
import com.bratetix.player.database.model.CpmStory;

import java.util.List;

/**
 * Queued story writes.
 */
public interface StoryWriter {
	void saveStory(CpmStory story, boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmStory> callback);

	void saveStory(CpmStory story, CallbackTransactionListener.ResultCallback<CpmStory> callback);

	void saveStories(List<CpmStory> stories, boolean preserveLocalChanges, String topicGuid, CallbackTransactionListener.ResultCallback<List<CpmStory>> callback);

	void setStoryFlag(String storyGuid, int flag, boolean set);

	void updateLastPlayDate(String storyGuid, long lastPlayDate);

	void updatePlayPosition(String storyGuid, long playPosition);
}
