/*
 * Maps CpmBroadcast objects to and from rows of the Broadcasts SQLite table, following DBFlow's
 * ModelAdapter contract. Each Model-typed override casts its argument to CpmBroadcast and hands it
 * to a typed helper, so passing any other model type throws ClassCastException. Row identity is
 * the AUTOINCREMENT _id column: getAutoIncrementId reads it, updateAutoIncrement writes it back,
 * isSaved tests it and getPrimaryWhere filters on it. The statement binder, the two ContentValues
 * writers and readCursor must stay in step with the columns in getCreationQuery and the
 * placeholder order in getInsertStatementQuery.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class CpmBroadcastAdapter extends ModelAdapter {

  @Override
  public void bindToContentValues(ContentValues values, Model model) {
    // Uses putValues, which writes _id as well, unlike bindToInsertValues.
    putValues(values, (CpmBroadcast) model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, Model model) {
    bindToInsertValues(values, (CpmBroadcast) model);
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, Model model) {
    bindToStatement(statement, (CpmBroadcast) model);
  }

  @Override
  public boolean exists(Model model) {
    return isSaved((CpmBroadcast) model);
  }

  @Override
  public long getAutoIncrementingId(Model model) {
    return getAutoIncrementId((CpmBroadcast) model);
  }

  @Override
  public ConditionQueryBuilder getPrimaryModelWhere(Model model) {
    return getPrimaryWhere((CpmBroadcast) model);
  }

  @Override
  public void loadFromCursor(Cursor cursor, Model model) {
    readCursor(cursor, (CpmBroadcast) model);
  }

  @Override
  public Class<CpmBroadcast> getModelClass() {
    return CpmBroadcast.class;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // The seven placeholders leave out _id so SQLite assigns it, and their order is the index
    // order used by bindToStatement: 1 for guid through 7 for showGuid. SQLite matches column
    // names regardless of case, so the upper-case names here refer to the lower-case columns in
    // the creation query.
    return "INSERT INTO `Broadcasts` (`GUID`, `TITLE`, `DESCRIPTION`, `AUDIOURL`, `STARTTIME`, `DURATION`, `SHOWGUID`) VALUES (?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  public String getTableName() {
    return "Broadcasts";
  }

  /**
   * Binds by position; a null string is bound as SQL NULL because SQLiteStatement.bindString
   * rejects null. startTime and duration are primitives, so they are always bound as numbers.
   */
  public void bindToStatement(SQLiteStatement statement, CpmBroadcast model) {
    if (model.guid != null) {
        statement.bindString(1, model.guid);
    } else {
        statement.bindNull(1);
    }
    if (model.title != null) {
        statement.bindString(2, model.title);
    } else {
        statement.bindNull(2);
    }
    if (model.description != null) {
        statement.bindString(3, model.description);
    } else {
        statement.bindNull(3);
    }
    if (model.audioUrl != null) {
        statement.bindString(4, model.audioUrl);
    } else {
        statement.bindNull(4);
    }
    statement.bindLong(5, model.startTime);
    statement.bindLong(6, model.duration);
    if (model.showGuid != null) {
        statement.bindString(7, model.showGuid);
    } else {
        statement.bindNull(7);
    }
  }

  /**
   * Writes the same fields as the insert statement, keyed by column name and without _id. A null
   * string becomes an explicit NULL, so a missing guid or title breaks the NOT NULL ON CONFLICT
   * FAIL rule and the insert fails.
   */
  public void bindToInsertValues(ContentValues values, CpmBroadcast model) {
    if (model.guid != null) {
        values.put("guid", model.guid);
    } else {
        values.putNull("guid");
    }
    if (model.title != null) {
        values.put("title", model.title);
    } else {
        values.putNull("title");
    }
    if (model.description != null) {
        values.put("description", model.description);
    } else {
        values.putNull("description");
    }
    if (model.audioUrl != null) {
        values.put("audioUrl", model.audioUrl);
    } else {
        values.putNull("audioUrl");
    }
    values.put("startTime", model.startTime);
    values.put("duration", model.duration);
    if (model.showGuid != null) {
        values.put("showGuid", model.showGuid);
    } else {
        values.putNull("showGuid");
    }
  }

  /**
   * Writes the full row including _id, as used by bindToContentValues.
   */
  public void putValues(ContentValues values, CpmBroadcast model) {
    values.put("_id", model.id);
    if (model.guid != null) {
        values.put("guid", model.guid);
    } else {
        values.putNull("guid");
    }
    if (model.title != null) {
        values.put("title", model.title);
    } else {
        values.putNull("title");
    }
    if (model.description != null) {
        values.put("description", model.description);
    } else {
        values.putNull("description");
    }
    if (model.audioUrl != null) {
        values.put("audioUrl", model.audioUrl);
    } else {
        values.putNull("audioUrl");
    }
    values.put("startTime", model.startTime);
    values.put("duration", model.duration);
    if (model.showGuid != null) {
        values.put("showGuid", model.showGuid);
    } else {
        values.putNull("showGuid");
    }
  }

  public boolean isSaved(CpmBroadcast model) {
    // A row counts as saved only when its id is positive, so an id of 0 or below reports false.
    return model.id > 0;
  }

  /**
   * Fills only the fields whose columns are present in the cursor, since getColumnIndex returns -1
   * for an absent column. With a partial projection, all other fields keep their current values.
   */
  public void readCursor(Cursor cursor, CpmBroadcast model) {
    int indexid = cursor.getColumnIndex("_id");
    if (indexid != -1) {
      model.id = cursor.getLong(indexid);
    }
    int indexguid = cursor.getColumnIndex("guid");
    if (indexguid != -1) {
      model.guid = cursor.getString(indexguid);
    }
    int indextitle = cursor.getColumnIndex("title");
    if (indextitle != -1) {
      model.title = cursor.getString(indextitle);
    }
    int indexdescription = cursor.getColumnIndex("description");
    if (indexdescription != -1) {
      // description, audioUrl and showGuid may be NULL in the schema, so a NULL cell is mapped to
      // null explicitly. guid and title are NOT NULL and are read directly.
      if(cursor.isNull(indexdescription)) {
        model.description = null;
      } else {
        model.description = cursor.getString(indexdescription);
      }
    }
    int indexaudioUrl = cursor.getColumnIndex("audioUrl");
    if (indexaudioUrl != -1) {
      if(cursor.isNull(indexaudioUrl)) {
        model.audioUrl = null;
      } else {
        model.audioUrl = cursor.getString(indexaudioUrl);
      }
    }
    int indexstartTime = cursor.getColumnIndex("startTime");
    if (indexstartTime != -1) {
      model.startTime = cursor.getLong(indexstartTime);
    }
    int indexduration = cursor.getColumnIndex("duration");
    if (indexduration != -1) {
      model.duration = cursor.getLong(indexduration);
    }
    int indexshowGuid = cursor.getColumnIndex("showGuid");
    if (indexshowGuid != -1) {
      if(cursor.isNull(indexshowGuid)) {
        model.showGuid = null;
      } else {
        model.showGuid = cursor.getString(indexshowGuid);
      }
    }
  }

  public void setAutoIncrementId(CpmBroadcast model, long id) {
    // Stores the id passed to updateAutoIncrement, after which isSaved reports true for any
    // positive value.
    model.id = id;
  }

  public long getAutoIncrementId(CpmBroadcast model) {
    return model.id;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

  public ConditionQueryBuilder<CpmBroadcast> getPrimaryWhere(CpmBroadcast model) {
    // Builds the condition _id = model.id. For a model whose id is 0, this matches no row, because
    // AUTOINCREMENT ids start at 1.
    return new ConditionQueryBuilder<CpmBroadcast>(CpmBroadcast.class, Condition.column(("_id")).is(model.id));
  }

  @Override
  public ConditionQueryBuilder<CpmBroadcast> createPrimaryModelWhere() {
    // Same column condition, but with the literal string "?" in place of a concrete id.
    return new ConditionQueryBuilder<CpmBroadcast>(CpmBroadcast.class, Condition.column(("_id")).is("?"));
  }

  @Override
  public String getCreationQuery() {
    // guid must be present and unique, and title and startTime must be present. Breaking any of
    // these aborts the statement with a FAIL conflict. duration has a default of 0 but no NOT NULL
    // rule.
    return "CREATE TABLE IF NOT EXISTS `Broadcasts`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `guid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `title` TEXT NOT NULL ON CONFLICT FAIL, `description` TEXT, `audioUrl` TEXT, `startTime` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `duration` INTEGER DEFAULT 0, `showGuid` TEXT);";
  }

  @Override
  public Model newInstance() {
    return createBroadcast();
  }

  @Override
  public void updateAutoIncrement(Model model, long id) {
    setAutoIncrementId((CpmBroadcast) model, id);
  }

  public final CpmBroadcast createBroadcast() {
    // newInstance returns this empty model, which readCursor can then fill.
    return new CpmBroadcast();
  }
}
