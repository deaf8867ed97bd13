/*
 * Queries stories through their relations to playlists and topics, and updates whether a relation
 * is selected. Relation rows link a parent guid (relationGuid) to a story (storyGuidId) and carry
 * relationType and relationFlags. getStories builds a join condition and a per-type sort order and
 * hands them to queryStories. queryStories inner-joins relations, left-joins downloads and filters
 * through WhereFlagBuilder. getStoryItems runs a raw-column select and wraps each row in a
 * StoryEntry titled from its playlist or topic. Writes are queued as transactions on the shared
 * transaction manager.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.db.CallbackTransactionListener;
import app.db.ResultTransaction;
import app.db.WhereFlagBuilder;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.database.model.RelationModel;
import com.bratetix.player.database.model.StoryEntry;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoryListDao extends BaseDao implements StoryRelationRepository {

	public StoryListDao(Context context) {
		super(context);
	}

	public List<CpmStory> getStories(int relationType, String parentGuid) {
		// Applies no selection filter, no extra required or disallowed flags, and no limit.
		return getStories(relationType, parentGuid, null, 0, 0, -1);
	}

	public List<CpmStory> getStories(int relationType, String parentGuid, @Nullable Boolean selected, int requiredFlags, int disallowFlags) {
		return getStories(relationType, parentGuid, selected, requiredFlags, disallowFlags, -1);
	}

	public List<CpmStory> getStories(int relationType, String parentGuid, @Nullable Boolean selected, int requiredFlags, int disallowFlags, int limit) {
		// Matches Stories.storyGuid against the relation's storyGuidId column by name, so each
		// story is paired with its relation rows.
		Condition storyCondition = Condition.column(ColumnAlias.columnWithTable("Stories", "storyGuid")).is(Condition.column("storyGuidId").columnName());
		// Runs before any query, so an unsupported relationType fails at once with
		// IllegalArgumentException.
		OrderBy relationOrder = orderFor(relationType);
		return queryStories(storyCondition, relationType, relationOrder, parentGuid, selected, requiredFlags, disallowFlags, limit);
	}

	private OrderBy orderFor(int relationType) {
		// 1: playlist relation, 2: topic relation
		switch (relationType) {
			case 1:
				// Playlists keep their stored order; topics show the newest first.
				return OrderBy.columns("sortNum").ascending();
			case 2:
				return OrderBy.columns("publishDate").descending();
			default:
				throw new IllegalArgumentException("\"type\" argument must be one of CpmRelation.Type");
		}
	}

	@Override
	public List<RelationModel> getRelations(int relationType, String childGuid) {
		// relationType goes through WhereFlagBuilder's flag-set test rather than an equality
		// comparison.
		return new Select().from(RelationModel.class)
				.where(new WhereFlagBuilder().whereFlagSet("relationType", relationType).getQuery())
				.and(Condition.column("storyGuidId").is(childGuid))
				.queryList();
	}

	public List<RelationModel> getRelationsByGuid(String relationGuid) {
		return new Select().from(RelationModel.class)
				.where(new WhereFlagBuilder().whereFlagSet("relationFlags", 1).getQuery())
				.and(Condition.column("relationGuid").is(relationGuid))
				.queryList();
	}

	public RelationModel findRelation(int relationType, String parentGuid, String childGuid) {
		// querySingle yields the first matching relation, or null.
		return new Select().from(RelationModel.class)
				.where(new WhereFlagBuilder().whereFlagSet("relationType", relationType).getQuery())
				.and(Condition.column("relationGuid").is(parentGuid))
				.and(Condition.column("storyGuidId").is(childGuid))
				.querySingle();
	}

	@Override
	public void setRelation(String relationGuid, String storyGuid, boolean selected) {
		setRelation(relationGuid, storyGuid, selected, null);
	}

	public void setRelation(final String relationGuid, final String storyGuid, final boolean selected, CallbackTransactionListener.ResultCallback<Boolean> callback) {
		ResultTransaction<Boolean> transaction = new ResultTransaction<Boolean>(new CallbackTransactionListener<>(callback)) {
			@Override
			public Boolean executeBody() {
				return doUpdate();
			}

			public Boolean doUpdate() {
				// Writes selected into relationFlags as a whole column value rather than editing
				// one bit. It applies to every row with this relationGuid and storyGuidId pair,
				// and the result is always true.
				new Update<>(RelationModel.class)
						.set(Condition.column("relationFlags").eq(selected))
						.where(Condition.column("relationGuid").is(relationGuid))
						.and(Condition.column("storyGuidId").is(storyGuid))
						.queryClose();
				return true;
			}
		};
		transactionManager.addTransaction(transaction);
	}

	/**
	 * Bit 1 of the story flags is always required on top of requiredFlags. Any relationType other
	 * than 1 is treated as 2, and a null selected leaves relationFlags unfiltered.
	 */
	private List<CpmStory> queryStories(Condition join, @Nullable Integer relationType, OrderBy order, String parentGuid, @Nullable Boolean selected, int requiredFlags, int disallowFlags, int limit) {
		// The LEFT join on Downloads, matched by downloadGuid equal to the story guid, keeps
		// stories that have no download row.
		Where query = new Select(CpmStory.getColumnAliases()).from(CpmStory.class).join(RelationModel.class, Join.JoinType.INNER).on(join).join(Download.class, Join.JoinType.LEFT).on(Condition.column("downloadGuid").is(ColumnAlias.columnWithTable("Stories", "storyGuid"))).where();
		// For example, requiredFlags 4 gives 4 | 1 = 5, which requires both bits; requiredFlags 0
		// still requires bit 1.
		WhereFlagBuilder flagBuilder = new WhereFlagBuilder().whereFlagSetOnColumn("Stories", "flags", requiredFlags | 1);
		if (relationType != null) {
			if (relationType == 1) {
				flagBuilder.andFlagSet("relationType", 1);
			} else {
				flagBuilder.andFlagSet("relationType", 2);
			}
		}
		if (selected != null) {
			if (selected) {
				flagBuilder.andFlagSet("relationFlags", 1);
			} else {
				flagBuilder.andFlagNotSet("relationFlags", 1);
			}
		}
		// A zero disallowFlags adds no exclusion clause.
		if (disallowFlags != 0) {
			flagBuilder.andFlagNotSetOnColumn("Stories", "flags", disallowFlags);
		}
		query.whereClause(flagBuilder.getQuery());
		// An empty or null parentGuid returns stories from every parent.
		if (!TextUtils.isEmpty(parentGuid)) {
			query.and(Condition.column("relationGuid").is(parentGuid));
		}
		// A limit of -1 from the overloads means no row limit in SQLite.
		return query.orderBy(order).limit(limit).queryList();
	}

	/**
	 * Returns only selected relations (relationFlags bit 1). Flag 32 on a story gates unplayedOnly
	 * and flag 128 gates excludeFinished. Raw SQL is built with one ? placeholder, used only when
	 * parentGuid is non-empty.
	 */
	public List<ContentItem> getStoryItems(int relationType, boolean excludeFinished, boolean unplayedOnly, @Nullable String parentGuid) {
		List<ContentItem> itemList = new ArrayList<>();
		Cursor cursor = null;
		StringBuilder query = new StringBuilder();
		// relationType is tested with the flag-set form here too, joined to the selected-relation
		// check.
		query.append(new WhereFlagBuilder().whereFlagSet("relationFlags", 1).andFlagSet("relationType", relationType).getQuery());
		if (!TextUtils.isEmpty(parentGuid)) {
			query.append(" AND ").append("relationGuid").append(" = ? ");
		}
		if (unplayedOnly) {
			query.append(" AND ").append(buildJoinedFlagQuery("Stories", "flags", 32));
		}
		if (excludeFinished) {
			query.append(" AND ").append(buildJoinedFlagNotSetQuery("Stories", "flags", 128));
		}
		PlaylistDao playlistRepo = null;
		TopicRepository topicRepo = null;
		String downloadFileAlias = "downloadFile";
		try {
			// Selects all story columns plus the relation's relationGuid and sortNum, and the
			// download's showFile aliased as downloadFile. The Downloads join here matches on
			// storyGuidId.
			cursor = new Select(ColumnAlias.columnRaw(String.format(Locale.US, "`%s`.*", "Stories")), ColumnAlias.columnWithTable("Relations", "relationGuid"), ColumnAlias.columnWithTable("Relations", "sortNum"), ColumnAlias.columnWithTable("Downloads", "showFile").as(downloadFileAlias)).from(RelationModel.class)
					.join(CpmStory.class, Join.JoinType.INNER)
					.on(Condition.column("storyGuidId").is(Condition.column(ColumnAlias.columnWithTable("Stories", "storyGuid")).columnName()))
					.join(Download.class, Join.JoinType.LEFT)
					.on(Condition.column("downloadGuid").is(ColumnAlias.column("storyGuidId")))
					.where(query.toString(), parentGuid).query();
			String source = null;
			// For a relationType other than 1 or 2, source stays null and no repository is
			// created, so the title falls back to getShowTitle().
			switch (relationType) {
				case 1:
					source = "PLAYLIST";
					// Each repository is created once per call and then queried once per row to
					// find the parent's title.
					playlistRepo = new PlaylistDao(context);
					break;
				case 2:
					source = "TOPIC";
					topicRepo = new TopicRepository(context);
					break;
			}
			if (cursor != null) {
				// Column indexes are looked up once before the loop and reused for every row.
				int parentGuidIndex = cursor.getColumnIndex("relationGuid");
				int itemOrderIndex = cursor.getColumnIndex("sortNum");
				while (cursor.moveToNext()) {
					// Rebuilds the story model from the Stories columns of the current cursor row.
					CpmStory story = SqlUtils.convertToModel(true, CpmStory.class, cursor);
					String relationGuid = cursor.getString(parentGuidIndex);
					// The title starts as the show title and is replaced by the playlist or topic
					// title when one is found.
					String title = story.getShowTitle();
					switch (relationType) {
						case 1: {
							CpmPlaylist playlist = playlistRepo.findPlaylist(relationGuid);
							if (playlist != null) {
								title = playlist.title;
							}
							break;
						}
						case 2: {
							CpmTopic topic = topicRepo.findTopic(relationGuid);
							if (topic != null) {
								title = topic.title;
							}
							break;
						}
					}
					// When unplayedOnly is set, the item is marked unplayed without checking flag 32
					// again, since the query already required it.
					itemList.add(new StoryEntry(story, source, relationGuid, title, cursor.getInt(itemOrderIndex), unplayedOnly || story.isFlagSet(32), !story.isFlagSet(128)));
				}
			}
		} finally {
			if (cursor != null) {
				// Closing in finally releases the cursor even if a row fails to convert or a
				// lookup throws.
				cursor.close();
			}
		}
		// Returns an empty list when the cursor is null or has no rows.
		return itemList;
	}
}
