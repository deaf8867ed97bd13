/*
 * Topic reads run on the calling thread. Saves are queued as transactions on the inherited
 * transactionManager, and each topic writes its stories and topic relations through
 * saveWithStories.
 */
package app.data;

import android.content.Context;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import com.bratetix.player.database.model.CpmTopic;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

/**
 * Topic lookups and queued saves; a topic is saved with its stories and their topic relations.
 */
public class TopicRepository extends BaseDao implements TopicReader {

	public TopicRepository(Context context) {
		super(context);
	}

	@Override
	public CpmTopic findTopic(String topicGuid) {
		// Null when no topic has that guid.
		return new Select().from(CpmTopic.class).where(Condition.column("topicGuid").is(topicGuid)).querySingle();
	}

	@Override
	public List<CpmTopic> getTopics(int flags) {
		// Sorted by title, A to Z.
		return new Select().from(CpmTopic.class)
				.where(buildFlagQuery("flags", flags))
				.orderBy(OrderBy.columns("title").ascending()).queryList();
	}

	public void saveTopic(final CpmTopic topic, final boolean preserveLocalChanges, CallbackTransactionListener.ResultCallback<CpmTopic> callback) {
		ResultTransaction<CpmTopic> transaction = new ResultTransaction<CpmTopic>(new CallbackTransactionListener<>(callback)) {
			@Override
			public CpmTopic executeBody() {
				if (topic != null) {
					// A single save always passes false for replaceExisting. A null topic is
					// skipped and null is returned.
					topic.saveWithStories(preserveLocalChanges, false);
				}
				return topic;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	/**
	 * replaceExisting marks each story's topic relation with flag 2.
	 */
	public void saveTopics(final List<CpmTopic> topics, final boolean preserveLocalChanges, final boolean replaceExisting, CallbackTransactionListener.ResultCallback<List<CpmTopic>> callback) {
		// All topics go into one queued transaction, saved in list order. A null list writes
		// nothing and yields null.
		ResultTransaction<List<CpmTopic>> transaction = new ResultTransaction<List<CpmTopic>>(new CallbackTransactionListener<>(callback)) {
			@Override
			public List<CpmTopic> executeBody() {
				if (topics != null) {
					for (CpmTopic topic : topics) {
						topic.saveWithStories(preserveLocalChanges, replaceExisting);
					}
				}
				return topics;
			}
		};
		transactionManager.addTransaction(transaction);
	}
}
