/*
 * Maps CpmKeyValue objects to rows of the SQLite table Cache, which has an autoincrement _id, a
 * required keyValue text and an optional value text. Rows are written through the compiled insert
 * statement or through content values, and read back through loadFromCursor. The row id kept in
 * the model drives both the update lookup and the exists check.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * The model field key is stored in the column named keyValue, so raw queries against this table
 * must use that name.
 */
public final class CacheAdapter extends ModelAdapter<CpmKeyValue> {

    @Override
  public final Class<CpmKeyValue> getModelClass() {
    return CpmKeyValue.class;
  }

    @Override
  public final String getTableName() {
    return "Cache";
  }


    /**
     * Copies the id generated by an insert back into the model, which makes later exists checks
     * return true.
     */
    @Override
  public final void updateAutoIncrement(CpmKeyValue model, long id) {
    model.id = id;
  }

    @Override
  public final long getAutoIncrementingId(CpmKeyValue model) {
    return model.id;
  }

    @Override
  public final ConditionQueryBuilder<CpmKeyValue> getPrimaryModelWhere(CpmKeyValue model) {
    return new ConditionQueryBuilder<CpmKeyValue>(CpmKeyValue.class, Condition.column("_id").is(model.id));
  }

    @Override
  public final ConditionQueryBuilder<CpmKeyValue> createPrimaryModelWhere() {
    // Builds the id condition as a template whose value is the "?" placeholder rather than a
    // model's id.
    return new ConditionQueryBuilder<CpmKeyValue>(CpmKeyValue.class, Condition.column("_id").is("?"));
  }

    @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

    /**
     * A model whose id is 0 or less counts as not stored, so a freshly built CpmKeyValue with id 0
     * gives false and one loaded with id 7 gives true.
     */
    @Override
  public final boolean exists(CpmKeyValue model) {
    return getAutoIncrementingId(model) > 0;
  }

    @Override
  public final String getCreationQuery() {
    // keyValue rejects NULL with FAIL, so saving a model whose key is null aborts that statement.
    return "CREATE TABLE IF NOT EXISTS `Cache`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `keyValue` TEXT NOT NULL ON CONFLICT FAIL, `value` TEXT);";
  }

    @Override
  protected final String getInsertStatementQuery() {
    return "INSERT INTO `Cache` (`KEYVALUE`, `VALUE`) VALUES (?, ?)";
  }

    @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, CpmKeyValue model) {
    // SQLite bind indexes start at 1, so key goes to 1 and value to 2, matching the column order
    // of getInsertStatementQuery.
    int startIndex = 0;
    if (model.key != null) {
      sqLiteStatement.bindString(startIndex + 1, model.key);
    } else {
      sqLiteStatement.bindNull(startIndex + 1);
    }
    if (model.value != null) {
      sqLiteStatement.bindString(startIndex + 2, model.value);
    } else {
      sqLiteStatement.bindNull(startIndex + 2);
    }
  }

    @Override
  public final void bindToContentValues(ContentValues contentValues, CpmKeyValue model) {
    // Unlike bindToInsertValues, this also writes _id, so the values identify an existing row.
    contentValues.put("_id", model.id);
    if (model.key != null) {
      contentValues.put("keyValue", model.key);
    } else {
      contentValues.putNull("keyValue");
    }
    if (model.value != null) {
      contentValues.put("value", model.value);
    } else {
      contentValues.putNull("value");
    }
  }

    @Override
  public final void bindToInsertValues(ContentValues contentValues, CpmKeyValue model) {
    if (model.key != null) {
      contentValues.put("keyValue", model.key);
    } else {
      contentValues.putNull("keyValue");
    }
    if (model.value != null) {
      contentValues.put("value", model.value);
    } else {
      contentValues.putNull("value");
    }
  }

    @Override
  public final void loadFromCursor(Cursor cursor, CpmKeyValue model) {
    // A column missing from the cursor gives index -1 and leaves that field unchanged, so partial
    // projections still load.
    int index_id = cursor.getColumnIndex("_id");
    if (index_id != -1) {
      model.id = cursor.getLong(index_id);
    }
    int index_key = cursor.getColumnIndex("keyValue");
    if (index_key != -1) {
      model.key = cursor.getString(index_key);
    }
    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1) {
      if (cursor.isNull(index_value)) {
        model.value = null;
      } else {
        model.value = cursor.getString(index_value);
      }
    }
  }

    @Override
  public final CpmKeyValue newInstance() {
    return new CpmKeyValue();
  }
}
