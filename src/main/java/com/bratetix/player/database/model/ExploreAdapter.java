/*
 * Maps CpmExplore models to the Explore table for DBFlow, covering table creation, inserts,
 * updates and loading rows back. The model's guid is stored in the entryeGuid column and its
 * Boolean highlight in flags through DBFlow's Boolean type converter. Writes go through either a
 * compiled statement or ContentValues; loads go through readCursor, which finishes by calling
 * queryItem on the filled model. Existence and the primary-key condition both depend on the
 * auto-increment _id, which this adapter copies back onto the model after an insert.
 */
package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class ExploreAdapter extends ModelAdapter {
   public ConditionQueryBuilder<CpmExplore> primaryWhere(CpmExplore rModel) {
      // Matches the row by the model's current _id; getPrimaryModelWhere delegates here.
      return new ConditionQueryBuilder<>(CpmExplore.class, Condition.column("_id").is(rModel.id));
   }

   @Override
   public ConditionQueryBuilder<CpmExplore> createPrimaryModelWhere() {
      // The "?" is a placeholder, so one condition serves every model and the id is supplied
      // later.
      return new ConditionQueryBuilder<>(CpmExplore.class, Condition.column("_id").is("?"));
   }

   public final CpmExplore newExplore() {
      return new CpmExplore();
   }

   @Override
   public void bindToContentValues(ContentValues contentValues, Model rModel) {
      toContentValues(contentValues, (CpmExplore)rModel);
   }

   @Override
   public void bindToInsertValues(ContentValues contentValues, Model rModel) {
      toInsertValues(contentValues, (CpmExplore)rModel);
   }

   @Override
   public void bindToStatement(SQLiteStatement compiledStatement, Model rModel) {
      bindStatement(compiledStatement, (CpmExplore)rModel);
   }

   @Override
   public boolean exists(Model rModel) {
      return hasId((CpmExplore)rModel);
   }

   @Override
   public long getAutoIncrementingId(Model rModel) {
      return getAutoId((CpmExplore)rModel);
   }

   @Override
   public String getAutoIncrementingColumnName() {
      return "_id";
   }

   @Override
   public Class<CpmExplore> getModelClass() {
      return CpmExplore.class;
   }

   @Override
   public String getTableName() {
      return "Explore";
   }

   @Override
   protected final String getInsertStatementQuery() {
      // The column order here fixes the indexes bindStatement uses: 1 guid, 2 exploreGuid, 3 type,
      // 4 itemOrder, 5 flags. _id is left out so SQLite assigns it, and the upper-case names still
      // match the columns because SQLite identifiers ignore case.
      return "INSERT INTO `Explore` (`ENTRYEGUID`, `EXPLOREGUID`, `TYPE`, `ITEMORDER`, `FLAGS`) VALUES (?, ?, ?, ?, ?)";
   }

   @Override
   public void updateAutoIncrement(Model rModel, long id) {
      setAutoId((CpmExplore)rModel, id);
   }

   public void bindStatement(SQLiteStatement sqLiteStatement, CpmExplore rModel) {
      // Each null string is bound as NULL rather than skipped, so every placeholder gets a value.
      if(rModel.guid != null) {
         sqLiteStatement.bindString(1, rModel.guid);
      } else {
         sqLiteStatement.bindNull(1);
      }

      if(rModel.exploreGuid != null) {
         sqLiteStatement.bindString(2, rModel.exploreGuid);
      } else {
         sqLiteStatement.bindNull(2);
      }

      if(rModel.type != null) {
         sqLiteStatement.bindString(3, rModel.type);
      } else {
         sqLiteStatement.bindNull(3);
      }

      sqLiteStatement.bindLong(4, rModel.itemOrder);
      // The cast to Integer assumes the Boolean converter gives an Integer; a null result is
      // stored as NULL.
      Object dbValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(rModel.highlight);
      if(dbValue != null) {
         sqLiteStatement.bindLong(5, ((Integer)dbValue).intValue());
      } else {
         sqLiteStatement.bindNull(5);
      }

   }

   @Override
   public String getCreationQuery() {
      // entryeGuid must be non-null and unique, so a null or repeated guid makes the insert fail;
      // flags falls back to 0 only when the column is omitted.
      return "CREATE TABLE IF NOT EXISTS `Explore`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `entryeGuid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `exploreGuid` TEXT, `type` TEXT, `itemOrder` INTEGER, `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0);";
   }

   @Override
   public void loadFromCursor(Cursor cursor, Model rModel) {
      readCursor(cursor, (CpmExplore)rModel);
   }

   @Override
   public Model newInstance() {
      return newExplore();
   }

   public void toContentValues(ContentValues values, CpmExplore rModel) {
      // Unlike toInsertValues this includes _id, so these values carry the row identity for an
      // update.
      values.put("_id", rModel.id);
      if(rModel.guid != null) {
         values.put("entryeGuid", rModel.guid);
      } else {
         values.putNull("entryeGuid");
      }

      if(rModel.exploreGuid != null) {
         values.put("exploreGuid", rModel.exploreGuid);
      } else {
         values.putNull("exploreGuid");
      }

      if(rModel.type != null) {
         values.put("type", rModel.type);
      } else {
         values.putNull("type");
      }

      values.put("itemOrder", rModel.itemOrder);
      Object dbValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(rModel.highlight);
      if(dbValue != null) {
         values.put("flags", (Integer)dbValue);
      } else {
         values.putNull("flags");
      }

   }

   /**
    * Leaves out _id so the database assigns a fresh one on insert.
    */
   public void toInsertValues(ContentValues values, CpmExplore rModel) {
      if(rModel.guid != null) {
         values.put("entryeGuid", rModel.guid);
      } else {
         values.putNull("entryeGuid");
      }

      if(rModel.exploreGuid != null) {
         values.put("exploreGuid", rModel.exploreGuid);
      } else {
         values.putNull("exploreGuid");
      }

      if(rModel.type != null) {
         values.put("type", rModel.type);
      } else {
         values.putNull("type");
      }

      values.put("itemOrder", rModel.itemOrder);
      Object dbValue = FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(rModel.highlight);
      if(dbValue != null) {
         values.put("flags", (Integer)dbValue);
      } else {
         values.putNull("flags");
      }

   }

   public boolean hasId(CpmExplore model) {
      // A new model still has id 0 and counts as not stored; AUTOINCREMENT ids begin at 1.
      return model.id > 0L;
   }

   public void readCursor(Cursor cursor, CpmExplore rModel) {
      // Each column is copied only if the cursor has it, so a narrower projection leaves the other
      // fields as they were.
      int index_id = cursor.getColumnIndex("_id");
      if(index_id != -1) {
         rModel.id = cursor.getLong(index_id);
      }

      int index_entryeGuid = cursor.getColumnIndex("entryeGuid");
      if(index_entryeGuid != -1) {
         rModel.guid = cursor.getString(index_entryeGuid);
      }

      int index_exploreGuid = cursor.getColumnIndex("exploreGuid");
      if(index_exploreGuid != -1) {
         if(cursor.isNull(index_exploreGuid)) {
            rModel.exploreGuid = null;
         } else {
            rModel.exploreGuid = cursor.getString(index_exploreGuid);
         }
      }

      int index_type = cursor.getColumnIndex("type");
      if(index_type != -1) {
         if(cursor.isNull(index_type)) {
            rModel.type = null;
         } else {
            rModel.type = cursor.getString(index_type);
         }
      }

      int index_itemOrder = cursor.getColumnIndex("itemOrder");
      if(index_itemOrder != -1) {
         rModel.itemOrder = cursor.getInt(index_itemOrder);
      }

      int index_flags = cursor.getColumnIndex("flags");
      if(index_flags != -1) {
         // Turns the stored integer back into a Boolean with the same converter used when writing.
         rModel.highlight = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_flags));
      }

      // Runs only after every available column has been copied onto the model.
      rModel.queryItem();
   }

   public void setAutoId(CpmExplore cpmExplore, long id) {
      // Reached through updateAutoIncrement with the row id the insert produced, so later updates
      // and existence checks use it.
      cpmExplore.id = id;
   }

   public long getAutoId(CpmExplore cpmExplore) {
      return cpmExplore.id;
   }

   @Override
   public ConditionQueryBuilder getPrimaryModelWhere(Model rModel) {
      return primaryWhere((CpmExplore)rModel);
   }
}
