/*
 * Reads run at once on the calling thread through DBFlow selects. Every write is wrapped in a
 * ResultTransaction and queued on the transactionManager inherited from BaseDao. Saves report
 * their result through CallbackTransactionListener, while flag and column updates pass a null
 * callback and report nothing.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.RelationModel;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;

import java.util.List;

/**
 * Story lookups and queued saves; stories are keyed by storyGuid.
 */
public class StoryRepository extends BaseDao implements StoryWriter {

	public StoryRepository(Context context) {
		super(context);
	}

	/**
	 * Returns the one row with that guid, or null from querySingle when none exists.
	 */
	public CpmStory findStory(String storyGuid) {
		return new Select().from(CpmStory.class).where(Condition.column("storyGuid").is(storyGuid)).querySingle();
	}

	public List<CpmStory> getStoriesByFlags(int flags) {
		return new Select().from(CpmStory.class).where(buildFlagQuery("flags", flags)).queryList();
	}

	/**
	 * The show's stories that have audio (flag 1), newest first.
	 */
	public List<CpmStory> getShowStories(String showGuid) {
		return new Select().from(CpmStory.class)
				.where(buildFlagQuery("flags", 1))
				.and(Condition.column("showGuid").is(showGuid))
				.orderBy(OrderBy.columns("publishDate").descending()).queryList();
	}

	@Override
	public void saveStory(final CpmStory story, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmStory> callback) {
		ResultTransaction<CpmStory> transaction = new ResultTransaction<CpmStory>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmStory executeBody() {
				// A null story is skipped, and null is passed on as the result.
				if (story != null) {
					story.save(preserveLocalChanges);
				}
				return story;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	@Override
	public void saveStory(CpmStory story, CallbackTransactionListener.ResultCallback<CpmStory> callback) {
		// Same as the full form with preserveLocalChanges false.
		saveStory(story, false, callback);
	}

	/**
	 * With a topic guid, each story is also linked to that topic (relation type 2) unless already linked.
	 */
	@Override
	public void saveStories(final List<CpmStory> stories, final boolean preserveLocalChanges, final String topicGuid, CallbackTransactionListener.ResultCallback<List<CpmStory>> callback) {
		ResultTransaction<List<CpmStory>> transaction = new ResultTransaction<List<CpmStory>>(new CallbackTransactionListener<>(callback)) {
			@Override
			public List<CpmStory> executeBody() {
				// The whole list, stories and relations alike, is written in one queued
				// transaction. A null list writes nothing and yields null.
				if (stories != null) {
					StoryListDao relations = new StoryListDao(context);
					for (CpmStory story : stories) {
						story.save(preserveLocalChanges);
						// The lookup keeps repeated saves of the same list for the same topic from
						// adding duplicate relation rows. Without a topic guid, no relation is
						// touched.
						if (topicGuid != null && relations.findRelation(2, topicGuid, story.storyGuid) == null) {
							RelationModel relation = new RelationModel();
							relation.relationGuid = topicGuid;
							relation.storyGuidId = story.storyGuid;
							relation.relationType = 2;
							relation.save();
						}
					}
				}
				return stories;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	@Override
	public void setStoryFlag(final String storyGuid, final int flag, final boolean set) {
		ResultTransaction<Boolean> transaction = new ResultTransaction<Boolean>(new CallbackTransactionListener<Boolean>(null)) {
			@Override
			public Boolean executeBody() {
				// Raw SQL on the database named in CpmDatabase. The guid is bound as a parameter,
				// while the SET clause from buildFlagUpdate is inserted as text.
				FlowManager.getDatabase("databaseV2d").getWritableDatabase().execSQL("UPDATE `Stories` SET " + buildFlagUpdate("flags", flag, set) + " WHERE `storyGuid` = ?", new Object[]{storyGuid});
				return true;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	@Override
	public void updateLastPlayDate(String storyGuid, long lastPlayDate) {
		updateStory(storyGuid, Condition.column("lastPlayDate").eq(lastPlayDate));
	}

	@Override
	public void updatePlayPosition(String storyGuid, long playPosition) {
		updateStory(storyGuid, Condition.column("playPosition").eq(playPosition));
	}

	/**
	 * Shared by the last-play-date and play-position updates: sets one column on the row with that
	 * guid, with no callback.
	 */
	private void updateStory(final String storyGuid, final Condition value) {
		ResultTransaction<Boolean> transaction = new ResultTransaction<Boolean>(new CallbackTransactionListener<Boolean>(null)) {
			@Override
			public Boolean executeBody() {
				new Update<>(CpmStory.class).set(value).where(Condition.column("storyGuid").is(storyGuid)).queryClose();
				return true;
			}
		};
		transactionManager.addTransaction(transaction);
	}
}
