/*
 * Maps RelationModel objects to and from rows of the Relations table under the DBFlow ModelAdapter
 * contract. Each override casts the generic Model to RelationModel and hands it to a typed helper.
 * Writes go out in one of two ways: through positional statement binding, whose five slots follow
 * the column order of the insert query, or through ContentValues keyed by the column constants.
 * Reads copy back whichever of those columns the cursor holds. The auto-increment _id ties these
 * together: it is left out of inserts, written back afterwards, and its sign decides whether a
 * model counts as stored.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class RelationAdapter extends ModelAdapter {

	@Override
	public final void bindToStatement(SQLiteStatement sqLiteStatement, Model model) {
		bindRelationToStatement(sqLiteStatement, (RelationModel) model);
	}

	/**
	 * Positions 1 to 5 must match the placeholder order in InsertRelationStatement.QUERY_STRING,
	 * and _id has no slot, so SQLite assigns it. A null guid is bound as SQL NULL here. The
	 * table's NOT NULL ON CONFLICT FAIL then makes the insert fail rather than store it.
	 */
	public final void bindRelationToStatement(SQLiteStatement sqLiteStatement, RelationModel relationModel) {
      if (relationModel.relationGuid != null) sqLiteStatement.bindString(1, relationModel.relationGuid);
      else sqLiteStatement.bindNull(1);
      if (relationModel.storyGuidId != null) sqLiteStatement.bindString(2, relationModel.storyGuidId);
      else sqLiteStatement.bindNull(2);
      sqLiteStatement.bindLong(3, relationModel.relationType);
      sqLiteStatement.bindLong(4, relationModel.sortNum);
      sqLiteStatement.bindLong(5, relationModel.relationFlags);
	}

	@Override
	public void bindToContentValues(ContentValues contentValues, Model model) {
		putRelationValues(contentValues, (RelationModel) model);
	}

	/**
	 * Unlike putRelationInsertValues, this copy includes the _id value alongside the five data
	 * columns, so the values can address an existing row.
	 */
	public final void putRelationValues(ContentValues contentValues, RelationModel relationModel) {
      contentValues.put("_id", relationModel.id);
      if (relationModel.relationGuid != null) {
        contentValues.put(RELATIONGUID, relationModel.relationGuid);
      } else contentValues.putNull(RELATIONGUID);
      if (relationModel.storyGuidId != null) {
        contentValues.put(STORYGUIDID, relationModel.storyGuidId);
      } else contentValues.putNull(STORYGUIDID);
      contentValues.put(RELATIONTYPE, relationModel.relationType);
      contentValues.put(SORTNUM, relationModel.sortNum);
      contentValues.put(RELATIONFLAGS, relationModel.relationFlags);
	}

	@Override
	public final void bindToInsertValues(ContentValues contentValues, Model model) {
		putRelationInsertValues(contentValues, (RelationModel) model);
	}

	/**
	 * Leaves _id out so the table's AUTOINCREMENT picks the key; the remaining keys match
	 * putRelationValues.
	 */
	public final void putRelationInsertValues(ContentValues contentValues, RelationModel relationModel) {
      if (relationModel.relationGuid != null) {
        contentValues.put(RELATIONGUID, relationModel.relationGuid);
      } else contentValues.putNull(RELATIONGUID);
      if (relationModel.storyGuidId != null) {
        contentValues.put(STORYGUIDID, relationModel.storyGuidId);
      } else contentValues.putNull(STORYGUIDID);
      contentValues.put(RELATIONTYPE, relationModel.relationType);
      contentValues.put(SORTNUM, relationModel.sortNum);
      contentValues.put(RELATIONFLAGS, relationModel.relationFlags);
	}

	@Override
	public final boolean exists(Model model) {
		return isRelationSaved((RelationModel) model);
	}

	/**
	 * A model counts as stored only once its id is positive. An id of 0 or below means not saved,
	 * while an id of 12 written back by updateRelationId after an insert means saved.
	 */
	public final boolean isRelationSaved(RelationModel relationModel) {
      return  relationModel.id > 0;
	}

	@Override
	public final Class<RelationModel> getModelClass() {
		return RelationModel.class;
	}
   
	@Override
	public final String getTableName() {
		return "Relations";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, Model model) {
		loadRelationFromCursor(cursor, (RelationModel) model);
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor lacks, so a missing column leaves that
	 * field's current value untouched instead of failing. A query that selects only _id and
	 * sortNum fills just those two fields.
	 */
	public final void loadRelationFromCursor(Cursor cursor, RelationModel relationModel) {
		int index_id = cursor.getColumnIndex("_id");
		if(index_id != -1) {
			relationModel.id = cursor.getLong(index_id);
		}

		int index_relationGuid = cursor.getColumnIndex(RELATIONGUID);
		if(index_relationGuid != -1) {
			relationModel.relationGuid = cursor.getString(index_relationGuid);
		}

		int index_storyGuidId = cursor.getColumnIndex(STORYGUIDID);
		if(index_storyGuidId != -1) {
			relationModel.storyGuidId = cursor.getString(index_storyGuidId);
		}

		int index_relationType = cursor.getColumnIndex(RELATIONTYPE);
		if(index_relationType != -1) {
			relationModel.relationType = cursor.getInt(index_relationType);
		}

		int index_sortNum = cursor.getColumnIndex(SORTNUM);
		if(index_sortNum != -1) {
			relationModel.sortNum = cursor.getInt(index_sortNum);
		}

		int index_relationFlags = cursor.getColumnIndex(RELATIONFLAGS);
		if(index_relationFlags != -1) {
			relationModel.relationFlags = cursor.getInt(index_relationFlags);
		}
	}

	@Override
	public final ConditionQueryBuilder getPrimaryModelWhere(Model model) {
		return getRelationPrimaryWhere((RelationModel) model);
	}

	@Override
	public final void updateAutoIncrement(Model model, long number) {
		updateRelationId((RelationModel) model, number);
	}

	/**
	 * Stores the row id assigned on insert. After that, isRelationSaved returns true and
	 * getRelationPrimaryWhere targets that row.
	 */
	public final void updateRelationId(RelationModel relationModel, long number) {
		relationModel.id = number;
	}

	@Override
	public final long getAutoIncrementingId(Model model) {
		return getRelationId((RelationModel) model);
	}

	public final long getRelationId(RelationModel relationModel) {
		return relationModel.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "_id";
	}


	/**
	 * Targets one row by _id only; the guid columns play no part here, unlike
	 * RelationModel.getWhereConditions.
	 */
	public final ConditionQueryBuilder<RelationModel> getRelationPrimaryWhere(RelationModel relationModel) {
		return new ConditionQueryBuilder<>(RelationModel.class, 
			 Condition.column("_id").is(relationModel.id)
		);
	}

	@Override
	public ConditionQueryBuilder<RelationModel> createPrimaryModelWhere() {
		return new ConditionQueryBuilder<>(RelationModel.class,
			 Condition.column("_id").is("?")
		);
	}

	@Override
	public final String getCreationQuery() {
		// relationGuid, storyGuidId and relationFlags reject NULL with FAIL, which aborts the
		// statement; relationType and sortNum accept NULL. relationFlags falls back to 0 only when
		// an insert omits it, and the insert paths here never do.
		return"CREATE TABLE IF NOT EXISTS `Relations`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `relationGuid` TEXT NOT NULL ON CONFLICT FAIL"
			+ ", `storyGuidId` TEXT NOT NULL ON CONFLICT FAIL, `relationType` INTEGER"
			+ ", `sortNum` INTEGER, `relationFlags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0"
			+ ");";
	}


	@Override
	public final Model newInstance() {
		return newRelation();
	}

	public final RelationModel newRelation() {
		return new RelationModel();
	}

	//region Columns
	public static final String RELATIONGUID = "relationGuid";
	public static final String STORYGUIDID = "storyGuidId";
	public static final String RELATIONTYPE = "relationType";
	public static final String SORTNUM = "sortNum";
	public static final String RELATIONFLAGS = "relationFlags";
	//endregion

	//region Database statements
	private final static class InsertRelationStatement {
		/**
		 * Column order here fixes the bind positions used by bindRelationToStatement: relationGuid
		 * is 1 and relationFlags is 5.
		 */
		private static final String QUERY_STRING = "INSERT INTO `Relations` (`RELATIONGUID`, `STORYGUIDID`, `RELATIONTYPE`, `SORTNUM`, `RELATIONFLAGS`) VALUES (?, ?, ?, ?, ?)";
	}

	@Override
	protected final String getInsertStatementQuery() {
		return InsertRelationStatement.QUERY_STRING;
	}
	//endregion
}
