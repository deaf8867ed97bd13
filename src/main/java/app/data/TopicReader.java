/*
 * Contract for reading topics by guid or by flags, implemented by TopicRepository.
 */
package app.data;

import com.bratetix.player.database.model.CpmTopic;

import java.util.List;

/**
 * Reads stored topics.
 */
public interface TopicReader {
	CpmTopic findTopic(String topicGuid);

	List<CpmTopic> getTopics(int flags);
}
