/*
 * Maps Download objects to rows of the SQLite table Downloads and back. Each row keeps the linked
 * story only as its storyGuid, a unique foreign key into the CpmStory table. As a result, loading
 * a row runs a second query to fetch the story. Rows are written through the compiled insert
 * statement or through content values, and the model's autoincrement id decides whether a row
 * counts as already stored.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class DownloadAdapter extends ModelAdapter<Download> {

    @Override
  public final Class<Download> getModelClass() {
    return Download.class;
  }

    @Override
  public final String getTableName() {
    return "Downloads";
  }


    @Override
  public final void updateAutoIncrement(Download model, long id) {
    model.id = id;
  }

    @Override
  public final long getAutoIncrementingId(Download model) {
    return model.id;
  }

    @Override
  public final ConditionQueryBuilder<Download> getPrimaryModelWhere(Download model) {
    // Finds rows by _id, while Download.getWhereConditions matches by storyGuid; both single out
    // one row because storyGuid is unique.
    return new ConditionQueryBuilder<Download>(Download.class, Condition.column("_id").is(model.id));
  }

    @Override
  public final ConditionQueryBuilder<Download> createPrimaryModelWhere() {
    // Builds the id condition as a template whose value is the "?" placeholder rather than a
    // model's id.
    return new ConditionQueryBuilder<Download>(Download.class, Condition.column("_id").is("?"));
  }

    @Override
  public String getAutoIncrementingColumnName() {
    return "_id";
  }

    @Override
  public final boolean exists(Download model) {
    // Only ids above 0 count as stored, so a new Download with id 0 is reported as not existing.
    return getAutoIncrementingId(model) > 0;
  }

    @Override
  public final String getCreationQuery() {
    // The CpmStory table name is read at run time from FlowManager, so the foreign key follows
    // whatever table that class maps to. storyGuid is NOT NULL and UNIQUE with FAIL, so the
    // statement fails for a download without a story guid or for a second download of a story that
    // already has one.
    return String.format("CREATE TABLE IF NOT EXISTS `Downloads`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `downloadGuid` TEXT,  `storyGuid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `storyParent` TEXT, `storyParentGuid` TEXT, `url` TEXT, `showFile` TEXT, `systemId` INTEGER DEFAULT -1, `attempts` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, FOREIGN KEY(`storyGuid`) REFERENCES `%1s` (`storyGuid`) ON UPDATE NO ACTION ON DELETE NO ACTION );",
        FlowManager.getTableName(CpmStory.class));
  }

    @Override
  protected final String getInsertStatementQuery() {
    // Holds nine placeholders in the order downloadGuid, storyGuid, storyParent, storyParentGuid,
    // url, showFile, systemId, attempts, flags; bindToStatement fills them at indexes 1 to 9 and
    // must keep that order.
    return "INSERT INTO `Downloads` (`DOWNLOADGUID`, `storyGuid`, `STORYPARENT`, `STORYPARENTGUID`, `URL`, `SHOWFILE`, `SYSTEMID`, `ATTEMPTS`, `FLAGS`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

    @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Download model) {
    int startIndex = 0;
    if (model.downloadGuid != null) {
      sqLiteStatement.bindString(startIndex + 1, model.downloadGuid);
    } else {
      sqLiteStatement.bindNull(startIndex + 1);
    }
    // A missing story and a story without a guid both bind NULL, which the NOT NULL rule on
    // storyGuid then rejects.
    if (model.story != null) {
      if (model.story.storyGuid != null) {
        sqLiteStatement.bindString(startIndex + 2, model.story.storyGuid);
      } else {
        sqLiteStatement.bindNull(startIndex + 2);
      }
    } else {
      sqLiteStatement.bindNull(startIndex + 2);
    }
    if (model.storyParent != null) {
      sqLiteStatement.bindString(startIndex + 3, model.storyParent);
    } else {
      sqLiteStatement.bindNull(startIndex + 3);
    }
    if (model.storyParentGuid != null) {
      sqLiteStatement.bindString(startIndex + 4, model.storyParentGuid);
    } else {
      sqLiteStatement.bindNull(startIndex + 4);
    }
    if (model.url != null) {
      sqLiteStatement.bindString(startIndex + 5, model.url);
    } else {
      sqLiteStatement.bindNull(startIndex + 5);
    }
    if (model.showFile != null) {
      sqLiteStatement.bindString(startIndex + 6, model.showFile);
    } else {
      sqLiteStatement.bindNull(startIndex + 6);
    }
    // The numeric fields are always bound, so the column defaults do not apply to rows written
    // through this statement.
    sqLiteStatement.bindLong(startIndex + 7, model.systemId);
    sqLiteStatement.bindLong(startIndex + 8, model.attempts);
    sqLiteStatement.bindLong(startIndex + 9, model.flags);
  }

    @Override
  public final void bindToContentValues(ContentValues contentValues, Download model) {
    // Includes _id so the values describe an existing row; bindToInsertValues writes the same
    // columns without _id so that SQLite assigns one.
    contentValues.put("_id", model.id);
    if (model.downloadGuid != null) {
      contentValues.put("downloadGuid", model.downloadGuid);
    } else {
      contentValues.putNull("downloadGuid");
    }
    if (model.story != null) {
      if (model.story.storyGuid != null) {
        contentValues.put("storyGuid", model.story.storyGuid);
      } else {
        contentValues.putNull("storyGuid");
      }
    } else {
      contentValues.putNull("storyGuid");
    }
    if (model.storyParent != null) {
      contentValues.put("storyParent", model.storyParent);
    } else {
      contentValues.putNull("storyParent");
    }
    if (model.storyParentGuid != null) {
      contentValues.put("storyParentGuid", model.storyParentGuid);
    } else {
      contentValues.putNull("storyParentGuid");
    }
    if (model.url != null) {
      contentValues.put("url", model.url);
    } else {
      contentValues.putNull("url");
    }
    if (model.showFile != null) {
      contentValues.put("showFile", model.showFile);
    } else {
      contentValues.putNull("showFile");
    }
    contentValues.put("systemId", model.systemId);
    contentValues.put("attempts", model.attempts);
    contentValues.put("flags", model.flags);
  }

    @Override
  public final void bindToInsertValues(ContentValues contentValues, Download model) {
    if (model.downloadGuid != null) {
      contentValues.put("downloadGuid", model.downloadGuid);
    } else {
      contentValues.putNull("downloadGuid");
    }
    if (model.story != null) {
      if (model.story.storyGuid != null) {
        contentValues.put("storyGuid", model.story.storyGuid);
      } else {
        contentValues.putNull("storyGuid");
      }
    } else {
      contentValues.putNull("storyGuid");
    }
    if (model.storyParent != null) {
      contentValues.put("storyParent", model.storyParent);
    } else {
      contentValues.putNull("storyParent");
    }
    if (model.storyParentGuid != null) {
      contentValues.put("storyParentGuid", model.storyParentGuid);
    } else {
      contentValues.putNull("storyParentGuid");
    }
    if (model.url != null) {
      contentValues.put("url", model.url);
    } else {
      contentValues.putNull("url");
    }
    if (model.showFile != null) {
      contentValues.put("showFile", model.showFile);
    } else {
      contentValues.putNull("showFile");
    }
    contentValues.put("systemId", model.systemId);
    contentValues.put("attempts", model.attempts);
    contentValues.put("flags", model.flags);
  }

    @Override
  public final void loadFromCursor(Cursor cursor, Download model) {
    // Each column is looked up by name and skipped when the cursor lacks it (index -1), so a
    // partial projection leaves the other fields unchanged.
    int index_id = cursor.getColumnIndex("_id");
    if (index_id != -1) {
      model.id = cursor.getLong(index_id);
    }
    int index_downloadGuid = cursor.getColumnIndex("downloadGuid");
    if (index_downloadGuid != -1) {
      if (cursor.isNull(index_downloadGuid)) {
        model.downloadGuid = null;
      } else {
        model.downloadGuid = cursor.getString(index_downloadGuid);
      }
    }
    // A NULL or missing storyGuid leaves story unchanged; otherwise the story is loaded by a
    // separate query against the CpmStory table, one extra query for each row loaded.
    int index_story = cursor.getColumnIndex("storyGuid");
    if (index_story != -1 && !cursor.isNull(index_story)) {
      model.story = new Select().from(CpmStory.class)
          .where()
          .and(Condition.column("storyGuid").is(cursor.getString(index_story)))
          .querySingle();
    }
    int index_storyParent = cursor.getColumnIndex("storyParent");
    if (index_storyParent != -1) {
      if (cursor.isNull(index_storyParent)) {
        model.storyParent = null;
      } else {
        model.storyParent = cursor.getString(index_storyParent);
      }
    }
    int index_storyParentGuid = cursor.getColumnIndex("storyParentGuid");
    if (index_storyParentGuid != -1) {
      if (cursor.isNull(index_storyParentGuid)) {
        model.storyParentGuid = null;
      } else {
        model.storyParentGuid = cursor.getString(index_storyParentGuid);
      }
    }
    int index_url = cursor.getColumnIndex("url");
    if (index_url != -1) {
      if (cursor.isNull(index_url)) {
        model.url = null;
      } else {
        model.url = cursor.getString(index_url);
      }
    }
    int index_showFile = cursor.getColumnIndex("showFile");
    if (index_showFile != -1) {
      if (cursor.isNull(index_showFile)) {
        model.showFile = null;
      } else {
        model.showFile = cursor.getString(index_showFile);
      }
    }
    int index_systemId = cursor.getColumnIndex("systemId");
    if (index_systemId != -1) {
      model.systemId = cursor.getLong(index_systemId);
    }
    int index_attempts = cursor.getColumnIndex("attempts");
    if (index_attempts != -1) {
      model.attempts = cursor.getInt(index_attempts);
    }
    int index_flags = cursor.getColumnIndex("flags");
    if (index_flags != -1) {
      model.flags = cursor.getInt(index_flags);
    }
  }

    @Override
  public final Download newInstance() {
    return new Download();
  }
}
