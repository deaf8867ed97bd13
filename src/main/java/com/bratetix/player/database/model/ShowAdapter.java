/*
 * Maps CpmShow objects to and from rows of the Shows table under the DBFlow ModelAdapter contract.
 * Each override casts the generic Model to CpmShow and calls a typed helper. Nine data columns go
 * out either through positional statement binding, whose order follows the insert query, or
 * through ContentValues keyed by the column constants. They come back through cursor reads that
 * skip absent columns. The auto-increment _id is excluded from inserts and written back
 * afterwards, and its sign decides whether a show is treated as already stored.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class ShowAdapter extends ModelAdapter {

  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement, Model model) {
    bindShowToStatement(sqLiteStatement, (CpmShow) model);
  }

  /**
   * Positions 1 to 9 must follow the column order of InsertShowStatement.QUERY_STRING, so imageId
   * is 6 and favoritedTime is 9. Only description, teaser and imageId may be bound as NULL without
   * error. A null guid, title or titleLetter makes the insert fail under the table's NOT NULL ON
   * CONFLICT FAIL.
   */
  public final void bindShowToStatement(SQLiteStatement sqLiteStatement, CpmShow cpmShow) {
      if (cpmShow.guid != null) sqLiteStatement.bindString(1, cpmShow.guid);
      else sqLiteStatement.bindNull(1);
      if (cpmShow.title != null) sqLiteStatement.bindString(2, cpmShow.title);
      else sqLiteStatement.bindNull(2);
      if (cpmShow.titleLetter != null) sqLiteStatement.bindString(3, cpmShow.titleLetter);
      else sqLiteStatement.bindNull(3);
      if (cpmShow.description != null) sqLiteStatement.bindString(4, cpmShow.description);
      else sqLiteStatement.bindNull(4);
      if (cpmShow.teaser != null) sqLiteStatement.bindString(5, cpmShow.teaser);
      else sqLiteStatement.bindNull(5);
      if (cpmShow.imageId != null) sqLiteStatement.bindString(6, cpmShow.imageId);
      else sqLiteStatement.bindNull(6);
      sqLiteStatement.bindLong(7, cpmShow.color);
      sqLiteStatement.bindLong(8, cpmShow.flags);
      // favoritedTime is a long, so bindLong keeps its full range, while color and flags are ints
      // widened to long.
      sqLiteStatement.bindLong(9, cpmShow.favoritedTime);
  }

  @Override
  public void bindToContentValues(ContentValues contentValues, Model model) {
    putShowValues(contentValues, (CpmShow) model);
  }

  /**
   * Differs from putShowInsertValues only by the leading _id entry, which lets these values
   * address an existing row.
   */
  public final void putShowValues(ContentValues contentValues, CpmShow cpmShow) {
      contentValues.put("_id", cpmShow.id);
      if (cpmShow.guid != null) {
        contentValues.put(GUID, cpmShow.guid);
      } else contentValues.putNull(GUID);
      if (cpmShow.title != null) {
        contentValues.put(TITLE, cpmShow.title);
      } else contentValues.putNull(TITLE);
      if (cpmShow.titleLetter != null) {
        contentValues.put(TITLELETTER, cpmShow.titleLetter);
      } else contentValues.putNull(TITLELETTER);
      if (cpmShow.description != null) {
        contentValues.put(DESCRIPTION, cpmShow.description);
      } else contentValues.putNull(DESCRIPTION);
      if (cpmShow.teaser != null) {
        contentValues.put(TEASER, cpmShow.teaser);
      } else contentValues.putNull(TEASER);
      if (cpmShow.imageId != null) {
        contentValues.put(IMAGEID, cpmShow.imageId);
      } else contentValues.putNull(IMAGEID);
      contentValues.put(COLOR, cpmShow.color);
      contentValues.put(FLAGS, cpmShow.flags);
      contentValues.put(FAVORITEDTIME, cpmShow.favoritedTime);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Model model) {
    putShowInsertValues(contentValues, (CpmShow) model);
  }

  /**
   * Omits _id so AUTOINCREMENT assigns it; the key set otherwise matches putShowValues.
   */
  public final void putShowInsertValues(ContentValues contentValues, CpmShow cpmShow) {
      if (cpmShow.guid != null) {
        contentValues.put(GUID, cpmShow.guid);
      } else contentValues.putNull(GUID);
      if (cpmShow.title != null) {
        contentValues.put(TITLE, cpmShow.title);
      } else contentValues.putNull(TITLE);
      if (cpmShow.titleLetter != null) {
        contentValues.put(TITLELETTER, cpmShow.titleLetter);
      } else contentValues.putNull(TITLELETTER);
      if (cpmShow.description != null) {
        contentValues.put(DESCRIPTION, cpmShow.description);
      } else contentValues.putNull(DESCRIPTION);
      if (cpmShow.teaser != null) {
        contentValues.put(TEASER, cpmShow.teaser);
      } else contentValues.putNull(TEASER);
      if (cpmShow.imageId != null) {
        contentValues.put(IMAGEID, cpmShow.imageId);
      } else contentValues.putNull(IMAGEID);
      contentValues.put(COLOR, cpmShow.color);
      contentValues.put(FLAGS, cpmShow.flags);
      contentValues.put(FAVORITEDTIME, cpmShow.favoritedTime);
  }

  @Override
  public final boolean exists(Model model) {
    return isShowSaved((CpmShow) model);
  }

  /**
   * A show counts as stored only when its id is positive. An id of 0 or below means not stored;
   * once updateShowId writes back 7 after an insert, the show counts as stored.
   */
  public final boolean isShowSaved(CpmShow cpmShow) {
      return  cpmShow.id > 0;
  }

  @Override
  public final Class<CpmShow> getModelClass() {
    return CpmShow.class;
  }
   
  @Override
  public final String getTableName() {
    return "Shows";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Model model) {
    loadShowFromCursor(cursor, (CpmShow) model);
  }

  /**
   * A column missing from the cursor (index -1) leaves its field unchanged, so a partial
   * projection overwrites only the fields it selected.
   */
  public final void loadShowFromCursor(Cursor cursor, CpmShow cpmShow) {
    int index_id = cursor.getColumnIndex("_id");
    if(index_id != -1) {
    	cpmShow.id = cursor.getLong(index_id);
    }

    int index_guid = cursor.getColumnIndex(GUID);
    if(index_guid != -1) {
    	cpmShow.guid = cursor.getString(index_guid);
    }

    int index_title = cursor.getColumnIndex(TITLE);
    if(index_title != -1) {
    	cpmShow.title = cursor.getString(index_title);
    }

    int index_titleLetter = cursor.getColumnIndex(TITLELETTER);
    if(index_titleLetter != -1) {
    	cpmShow.titleLetter = cursor.getString(index_titleLetter);
    }

    int index_description = cursor.getColumnIndex(DESCRIPTION);
    if(index_description != -1) {
      
      // The three nullable text columns check isNull first, so a SQL NULL becomes a Java null
      // explicitly rather than depending on how getString treats NULL. The NOT NULL text columns
      // above skip this check.
      if(cursor.isNull(index_description)) {
      	cpmShow.description = null;
      } else
      {
      	cpmShow.description = cursor.getString(index_description);
      }
    }

    int index_teaser = cursor.getColumnIndex(TEASER);
    if(index_teaser != -1) {
      
      if(cursor.isNull(index_teaser)) {
      	cpmShow.teaser = null;
      } else
      {
      	cpmShow.teaser = cursor.getString(index_teaser);
      }
    }

    int index_imageId = cursor.getColumnIndex(IMAGEID);
    if(index_imageId != -1) {
      
      if(cursor.isNull(index_imageId)) {
      	cpmShow.imageId = null;
      } else
      {
      	cpmShow.imageId = cursor.getString(index_imageId);
      }
    }

    int index_color = cursor.getColumnIndex(COLOR);
    if(index_color != -1) {
    	cpmShow.color = cursor.getInt(index_color);
    }

    int index_flags = cursor.getColumnIndex(FLAGS);
    if(index_flags != -1) {
    	cpmShow.flags = cursor.getInt(index_flags);
    }

    int index_favoritedTime = cursor.getColumnIndex(FAVORITEDTIME);
    if(index_favoritedTime != -1) {
    	// Read with getLong to match the long bound at position 9, since getInt would truncate
    	// values beyond the int range.
    	cpmShow.favoritedTime = cursor.getLong(index_favoritedTime);
    }
  }

  @Override
  public final ConditionQueryBuilder getPrimaryModelWhere(Model model) {
    return getShowPrimaryWhere((CpmShow) model);
  }

  @Override
  public final void updateAutoIncrement(Model model, long number) {
    updateShowId((CpmShow) model, number);
  }

  /**
   * Stores the key assigned on insert. After that, isShowSaved returns true and
   * getShowPrimaryWhere targets that row.
   */
  public final void updateShowId(CpmShow cpmShow, long number) {
    cpmShow.id = number;
  }

  @Override
  public final long getAutoIncrementingId(Model model) {
    return getShowId((CpmShow) model);
  }

  public final long getShowId(CpmShow cpmShow) {
    return cpmShow.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "_id";
  }


  /**
   * Selects by _id only; guid is unique in the table but is not used here.
   */
  public final ConditionQueryBuilder<CpmShow> getShowPrimaryWhere(CpmShow cpmShow) {
    return new ConditionQueryBuilder<>(CpmShow.class, 
     Condition.column("_id").is(cpmShow.id)
    );
  }

  @Override
  public ConditionQueryBuilder<CpmShow> createPrimaryModelWhere() {
    return new ConditionQueryBuilder<>(CpmShow.class,
     Condition.column("_id").is("?")
    );
  }

  @Override
  public final String getCreationQuery() {
    // guid is both NOT NULL and UNIQUE with FAIL, so inserting a second show with an existing guid
    // aborts that statement instead of replacing the row. description, teaser, imageId, color and
    // favoritedTime accept NULL. flags falls back to 0 only when an insert leaves it out, and the
    // insert paths here never do.
    return"CREATE TABLE IF NOT EXISTS `Shows`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT"
	  + ", `guid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL"
	  + ", `title` TEXT NOT NULL ON CONFLICT FAIL, `titleLetter` TEXT NOT NULL ON CONFLICT FAIL"
	  + ", `description` TEXT, `teaser` TEXT"
	  + ", `imageId` TEXT, `color` INTEGER"
	  + ", `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0"
	  + ", `favoritedTime` INTEGER"
	  + ");";
  }


  @Override
  public final Model newInstance() {
    return newShow();
  }

  public final CpmShow newShow() {
    return new CpmShow();
  }

  //region Columns
public static final String GUID = "guid";
public static final String TITLE = "title";
public static final String TITLELETTER = "titleLetter";
public static final String DESCRIPTION = "description";
public static final String TEASER = "teaser";
public static final String IMAGEID = "imageId";
public static final String COLOR = "color";
public static final String FLAGS = "flags";
public static final String FAVORITEDTIME = "favoritedTime";
  //endregion

  //region Database statements
  private final static class InsertShowStatement {
    /**
     * Placeholder order here defines the bind positions in bindShowToStatement, from guid at 1
     * through favoritedTime at 9.
     */
    private static final String QUERY_STRING = "INSERT INTO `Shows` (`GUID`, `TITLE`, `TITLELETTER`, `DESCRIPTION`, `TEASER`, `IMAGEID`, `COLOR`, `FLAGS`, `FAVORITEDTIME`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  @Override
  protected final String getInsertStatementQuery() {
    return InsertShowStatement.QUERY_STRING;
  }
  //endregion
}
