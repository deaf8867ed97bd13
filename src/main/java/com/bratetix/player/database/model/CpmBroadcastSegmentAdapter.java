/*
 * Maps CpmBroadcastSegment objects to and from rows of the BroadcastSegments SQLite table for
 * DBFlow. Each Model-typed override casts to CpmBroadcastSegment and delegates to a typed helper,
 * so any other model type throws ClassCastException. The AUTOINCREMENT _id is the row identity:
 * updateAutoIncrement stores it, isSaved checks that it is positive, and getPrimaryWhere filters
 * on it. The statement binder, the ContentValues writers and readCursor must match the six
 * placeholders of getInsertStatementQuery and the columns of getCreationQuery.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class CpmBroadcastSegmentAdapter extends ModelAdapter {

  @Override
  public void bindToContentValues(ContentValues values, Model model) {
    // Delegates to putValues, the only writer here that includes _id.
    putValues(values, (CpmBroadcastSegment) model);
  }

  @Override
  public void bindToInsertValues(ContentValues values, Model model) {
    bindToInsertValues(values, (CpmBroadcastSegment) model);
  }

  @Override
  public void bindToStatement(SQLiteStatement statement, Model model) {
    bindToStatement(statement, (CpmBroadcastSegment) model);
  }

  @Override
  public boolean exists(Model model) {
    return isSaved((CpmBroadcastSegment) model);
  }

  @Override
  public long getAutoIncrementingId(Model model) {
    return getAutoIncrementId((CpmBroadcastSegment) model);
  }

  @Override
  public ConditionQueryBuilder getPrimaryModelWhere(Model model) {
    return getPrimaryWhere((CpmBroadcastSegment) model);
  }

  @Override
  public void loadFromCursor(Cursor cursor, Model model) {
    readCursor(cursor, (CpmBroadcastSegment) model);
  }

  @Override
  public Class<CpmBroadcastSegment> getModelClass() {
    return CpmBroadcastSegment.class;
  }

  @Override
  protected final String getInsertStatementQuery() {
    // _id is omitted so SQLite assigns it. Placeholder order, guid, broadcastGuid, title,
    // description, offset and duration, is the index order that bindToStatement binds. Upper-case
    // names still match the columns, because SQLite ignores identifier case.
    return "INSERT INTO `BroadcastSegments` (`GUID`, `BROADCASTGUID`, `TITLE`, `DESCRIPTION`, `OFFSET`, `DURATION`) VALUES (?, ?, ?, ?, ?, ?)";
  }

  @Override
  public String getTableName() {
    return "BroadcastSegments";
  }

  /**
   * Binds by position 1 to 6. Null strings become SQL NULL because bindString rejects null, and
   * offset and duration are primitives, so they are always bound as numbers.
   */
  public void bindToStatement(SQLiteStatement statement, CpmBroadcastSegment model) {
    if (model.guid != null) {
        statement.bindString(1, model.guid);
    } else {
        statement.bindNull(1);
    }
    if (model.broadcastGuid != null) {
        statement.bindString(2, model.broadcastGuid);
    } else {
        statement.bindNull(2);
    }
    if (model.title != null) {
        statement.bindString(3, model.title);
    } else {
        statement.bindNull(3);
    }
    if (model.description != null) {
        statement.bindString(4, model.description);
    } else {
        statement.bindNull(4);
    }
    statement.bindLong(5, model.offset);
    statement.bindLong(6, model.duration);
  }

  /**
   * Keyed by column name and without _id. Unlike the broadcast table, description here is NOT
   * NULL, so a null description written as NULL makes the insert fail, just as a null guid,
   * broadcastGuid or title does.
   */
  public void bindToInsertValues(ContentValues values, CpmBroadcastSegment model) {
    if (model.guid != null) {
        values.put("guid", model.guid);
    } else {
        values.putNull("guid");
    }
    if (model.broadcastGuid != null) {
        values.put("broadcastGuid", model.broadcastGuid);
    } else {
        values.putNull("broadcastGuid");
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
    values.put("offset", model.offset);
    values.put("duration", model.duration);
  }

  public void putValues(ContentValues values, CpmBroadcastSegment model) {
    // An unsaved model writes its current id, whatever it is, into _id.
    values.put("_id", model.id);
    if (model.guid != null) {
        values.put("guid", model.guid);
    } else {
        values.putNull("guid");
    }
    if (model.broadcastGuid != null) {
        values.put("broadcastGuid", model.broadcastGuid);
    } else {
        values.putNull("broadcastGuid");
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
    values.put("offset", model.offset);
    values.put("duration", model.duration);
  }

  public boolean isSaved(CpmBroadcastSegment model) {
    // Only a positive id counts as an existing row.
    return model.id > 0;
  }

  /**
   * Each field is assigned only when its column appears in the cursor, so fields missing from a
   * projection keep their prior values. Unlike the broadcast adapter, no column is checked with
   * isNull first; every text column is read with getString.
   */
  public void readCursor(Cursor cursor, CpmBroadcastSegment model) {
    int indexid = cursor.getColumnIndex("_id");
    if (indexid != -1) {
      model.id = cursor.getLong(indexid);
    }
    int indexguid = cursor.getColumnIndex("guid");
    if (indexguid != -1) {
      model.guid = cursor.getString(indexguid);
    }
    int indexbroadcastGuid = cursor.getColumnIndex("broadcastGuid");
    if (indexbroadcastGuid != -1) {
      model.broadcastGuid = cursor.getString(indexbroadcastGuid);
    }
    int indextitle = cursor.getColumnIndex("title");
    if (indextitle != -1) {
      model.title = cursor.getString(indextitle);
    }
    int indexdescription = cursor.getColumnIndex("description");
    if (indexdescription != -1) {
      model.description = cursor.getString(indexdescription);
    }
    int indexoffset = cursor.getColumnIndex("offset");
    if (indexoffset != -1) {
      model.offset = cursor.getLong(indexoffset);
    }
    int indexduration = cursor.getColumnIndex("duration");
    if (indexduration != -1) {
      model.duration = cursor.getLong(indexduration);
    }
  }

  public void setAutoIncrementId(CpmBroadcastSegment model, long id) {
    // Receives the id from updateAutoIncrement.
    model.id = id;
  }

  public long getAutoIncrementId(CpmBroadcastSegment model) {
    return model.id;
  }

  @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

  public ConditionQueryBuilder<CpmBroadcastSegment> getPrimaryWhere(CpmBroadcastSegment model) {
    // Matches _id equal to the model's id; an id of 0 selects nothing, since AUTOINCREMENT ids
    // start at 1.
    return new ConditionQueryBuilder<CpmBroadcastSegment>(CpmBroadcastSegment.class, Condition.column(("_id")).is(model.id));
  }

  @Override
  public ConditionQueryBuilder<CpmBroadcastSegment> createPrimaryModelWhere() {
    // Uses the literal string "?" where getPrimaryWhere uses a real id.
    return new ConditionQueryBuilder<CpmBroadcastSegment>(CpmBroadcastSegment.class, Condition.column(("_id")).is("?"));
  }

  @Override
  public String getCreationQuery() {
    // Every text column is NOT NULL with FAIL on conflict, and guid must also be unique. offset is
    // required with a default of 0, while duration defaults to 0 but may be NULL.
    return "CREATE TABLE IF NOT EXISTS `BroadcastSegments`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `guid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `broadcastGuid` TEXT NOT NULL ON CONFLICT FAIL, `title` TEXT NOT NULL ON CONFLICT FAIL, `description` TEXT NOT NULL ON CONFLICT FAIL, `offset` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `duration` INTEGER DEFAULT 0);";
  }

  @Override
  public Model newInstance() {
    return createSegment();
  }

  @Override
  public void updateAutoIncrement(Model model, long id) {
    setAutoIncrementId((CpmBroadcastSegment) model, id);
  }

  public final CpmBroadcastSegment createSegment() {
    // Empty instance returned by newInstance for readCursor to fill.
    return new CpmBroadcastSegment();
  }
}
