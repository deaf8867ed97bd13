package app.data;

import com.bratetix.player.database.model.RelationModel;

import java.util.List;

/**
 * Links stories to their playlists and topics.
 */
public interface StoryRelationRepository {
	/**
	 * relationType tells the kinds of link apart; topic links use type 2.
	 */
	List<RelationModel> getRelations(int relationType, String childGuid);

	void setRelation(String relationGuid, String storyGuid, boolean selected);
}
