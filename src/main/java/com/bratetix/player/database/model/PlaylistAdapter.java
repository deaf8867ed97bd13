/*
 * Maps CpmPlaylist models to the Playlist table for DBFlow: creating the table, binding inserts,
 * building ContentValues and reading rows back. The model's guid lives in the playlistGuid column;
 * the colors and flags are plain ints written directly, without a type converter. Every load goes
 * through readCursor, which ends by calling queryStories on the filled model. The auto-increment
 * _id ties things together: hasId treats a positive id as stored, primaryWhere matches on it, and
 * updateAutoIncrement writes the inserted row id back to the model.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class PlaylistAdapter extends ModelAdapter {
   public ConditionQueryBuilder<CpmPlaylist> primaryWhere(CpmPlaylist rModel) {
      // Builds the condition for this model's row from its current id, via getPrimaryModelWhere.
      return new ConditionQueryBuilder<>(CpmPlaylist.class, Condition.column("_id").is(rModel.id));
   }

   @Override
   public ConditionQueryBuilder<CpmPlaylist> createPrimaryModelWhere() {
      // Uses "?" in place of a value so the same condition can be compiled once and bound per
      // model.
      return new ConditionQueryBuilder<>(CpmPlaylist.class, Condition.column("_id").is("?"));
   }

   public final CpmPlaylist newPlaylist() {
      return new CpmPlaylist();
   }

   @Override
   public void bindToContentValues(ContentValues contentValues, Model rModel) {
      toContentValues(contentValues, (CpmPlaylist)rModel);
   }

   @Override
   public void bindToInsertValues(ContentValues contentValues, Model rModel) {
      toInsertValues(contentValues, (CpmPlaylist)rModel);
   }

   @Override
   public void bindToStatement(SQLiteStatement compiledStatement, Model rModel) {
      bindStatement(compiledStatement, (CpmPlaylist)rModel);
   }

   @Override
   public boolean exists(Model rModel) {
      return hasId((CpmPlaylist)rModel);
   }

   @Override
   public long getAutoIncrementingId(Model rModel) {
      return getAutoId((CpmPlaylist)rModel);
   }

   @Override
   public String getAutoIncrementingColumnName() {
      return "_id";
   }

   @Override
   public Class<CpmPlaylist> getModelClass() {
      return CpmPlaylist.class;
   }

   @Override
   public String getTableName() {
      return "Playlist";
   }

   @Override
   protected final String getInsertStatementQuery() {
      // Eight placeholders in this order, matched one to one by bindStatement's indexes 1 to 8;
      // _id is omitted so the database picks it.
      return "INSERT INTO `Playlist` (`PLAYLISTGUID`, `TITLE`, `DESCRIPTION`, `TEASER`, `IMAGEID`, `PRIMARYCOLOR`, `SECONDARYCOLOR`, `FLAGS`) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
   }

   @Override
   public void updateAutoIncrement(Model rModel, long id) {
      setAutoId((CpmPlaylist)rModel, id);
   }

   public void bindStatement(SQLiteStatement sqLiteStatement, CpmPlaylist rModel) {
      // Null strings bind NULL at their index instead of leaving the slot unbound.
      if(rModel.guid != null) {
         sqLiteStatement.bindString(1, rModel.guid);
      } else {
         sqLiteStatement.bindNull(1);
      }

      if(rModel.title != null) {
         sqLiteStatement.bindString(2, rModel.title);
      } else {
         sqLiteStatement.bindNull(2);
      }

      if(rModel.description != null) {
         sqLiteStatement.bindString(3, rModel.description);
      } else {
         sqLiteStatement.bindNull(3);
      }

      if(rModel.teaser != null) {
         sqLiteStatement.bindString(4, rModel.teaser);
      } else {
         sqLiteStatement.bindNull(4);
      }

      if(rModel.imageId != null) {
         sqLiteStatement.bindString(5, rModel.imageId);
      } else {
         sqLiteStatement.bindNull(5);
      }

      // The int fields widen to long for binding; a model left at defaults stores 0 for both
      // colors and flags.
      sqLiteStatement.bindLong(6, rModel.primaryColor);
      sqLiteStatement.bindLong(7, rModel.secondaryColor);
      sqLiteStatement.bindLong(8, rModel.flags);
   }

   @Override
   public String getCreationQuery() {
      // Both playlistGuid and title reject NULL and playlistGuid rejects repeats, so an insert
      // with a null title, null guid or duplicate guid fails rather than storing the row.
      return "CREATE TABLE IF NOT EXISTS `Playlist`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `playlistGuid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `title` TEXT NOT NULL ON CONFLICT FAIL, `description` TEXT, `teaser` TEXT, `imageId` TEXT, `primaryColor` INTEGER, `secondaryColor` INTEGER, `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0);";
   }

   @Override
   public void loadFromCursor(Cursor cursor, Model rModel) {
      readCursor(cursor, (CpmPlaylist)rModel);
   }

   @Override
   public Model newInstance() {
      return newPlaylist();
   }

   public void toContentValues(ContentValues values, CpmPlaylist model) {
      // Includes _id, unlike toInsertValues, so these values name the row they belong to.
      values.put("_id", Long.valueOf(model.id));
      if(model.guid != null) {
         values.put("playlistGuid", model.guid);
      } else {
         values.putNull("playlistGuid");
      }

      if(model.title != null) {
         values.put("title", model.title);
      } else {
         values.putNull("title");
      }

      if(model.description != null) {
         values.put("description", model.description);
      } else {
         values.putNull("description");
      }

      if(model.teaser != null) {
         values.put("teaser", model.teaser);
      } else {
         values.putNull("teaser");
      }

      if(model.imageId != null) {
         values.put("imageId", model.imageId);
      } else {
         values.putNull("imageId");
      }

      values.put("primaryColor", Integer.valueOf(model.primaryColor));
      values.put("secondaryColor", Integer.valueOf(model.secondaryColor));
      values.put("flags", Integer.valueOf(model.flags));
   }

   /**
    * Same columns as toContentValues minus _id, so the database assigns the key on insert.
    */
   public void toInsertValues(ContentValues values, CpmPlaylist rModel) {
      if(rModel.guid != null) {
         values.put("playlistGuid", rModel.guid);
      } else {
         values.putNull("playlistGuid");
      }

      if(rModel.title != null) {
         values.put("title", rModel.title);
      } else {
         values.putNull("title");
      }

      if(rModel.description != null) {
         values.put("description", rModel.description);
      } else {
         values.putNull("description");
      }

      if(rModel.teaser != null) {
         values.put("teaser", rModel.teaser);
      } else {
         values.putNull("teaser");
      }

      if(rModel.imageId != null) {
         values.put("imageId", rModel.imageId);
      } else {
         values.putNull("imageId");
      }

      values.put("primaryColor", Integer.valueOf(rModel.primaryColor));
      values.put("secondaryColor", Integer.valueOf(rModel.secondaryColor));
      values.put("flags", Integer.valueOf(rModel.flags));
   }

   public boolean hasId(CpmPlaylist model) {
      // An id of 0, the value a fresh model holds, means no row has been written yet.
      return model.id > 0L;
   }

   public void readCursor(Cursor cursor, CpmPlaylist rModel) {
      // A column the cursor lacks is skipped, keeping the field's current value rather than
      // clearing it.
      int index_id = cursor.getColumnIndex("_id");
      if(index_id != -1) {
         rModel.id = cursor.getLong(index_id);
      }

      int index_playlistGuid = cursor.getColumnIndex("playlistGuid");
      if(index_playlistGuid != -1) {
         // playlistGuid and title are read without a null check, since the table forbids NULL in
         // both.
         rModel.guid = cursor.getString(index_playlistGuid);
      }

      int index_title = cursor.getColumnIndex("title");
      if(index_title != -1) {
         rModel.title = cursor.getString(index_title);
      }

      int index_description = cursor.getColumnIndex("description");
      if(index_description != -1) {
         // Optional text columns are checked for NULL first so the field is set to null
         // explicitly.
         if(cursor.isNull(index_description)) {
            rModel.description = null;
         } else {
            rModel.description = cursor.getString(index_description);
         }
      }

      int index_teaser = cursor.getColumnIndex("teaser");
      if(index_teaser != -1) {
         if(cursor.isNull(index_teaser)) {
            rModel.teaser = null;
         } else {
            rModel.teaser = cursor.getString(index_teaser);
         }
      }

      int index_imageId = cursor.getColumnIndex("imageId");
      if(index_imageId != -1) {
         if(cursor.isNull(index_imageId)) {
            rModel.imageId = null;
         } else {
            rModel.imageId = cursor.getString(index_imageId);
         }
      }

      int index_primaryColor = cursor.getColumnIndex("primaryColor");
      if(index_primaryColor != -1) {
         rModel.primaryColor = cursor.getInt(index_primaryColor);
      }

      int index_secondaryColor = cursor.getColumnIndex("secondaryColor");
      if(index_secondaryColor != -1) {
         rModel.secondaryColor = cursor.getInt(index_secondaryColor);
      }

      int index_flags = cursor.getColumnIndex("flags");
      if(index_flags != -1) {
         // flags is read back as a raw int, mirroring how it was written.
         rModel.flags = cursor.getInt(index_flags);
      }

      // Called last, once every available column is on the model.
      rModel.queryStories();
   }

   public void setAutoId(CpmPlaylist cpmPlaylist, long id) {
      // Invoked through updateAutoIncrement with the new row id, which hasId and primaryWhere then
      // rely on.
      cpmPlaylist.id = id;
   }

   public long getAutoId(CpmPlaylist cpmPlaylist) {
      return cpmPlaylist.id;
   }

   @Override
   public ConditionQueryBuilder getPrimaryModelWhere(Model rModel) {
      return primaryWhere((CpmPlaylist)rModel);
   }
}
