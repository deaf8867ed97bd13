package com.bratetix.player.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Maps CpmTopic rows to the `Topics` table. Bind indexes 1 to 6 in bindStatement follow the column
 * order of getInsertStatementQuery.
 */
public final class TopicAdapter extends ModelAdapter<CpmTopic> {

    /**
     * Creates a new instance of CpmTopic for use.
     */
    public final CpmTopic newTopic() {
        return new CpmTopic();
    }

    /**
     * Returns the name of the autoincrementing primary key for this model.
     */
    @Override
    public String getAutoIncrementingColumnName() {
        return "_id";
    }

    /**
     * Returns the {@link Class} that this reads from / updates, etc
     * for this class instance.
     */
    @Override
    public Class<CpmTopic> getModelClass() {
        return CpmTopic.class;
    }

    /**
     * Returns the where condition matching the primary key of the specified model.
     */
    @Override
    public ConditionQueryBuilder<CpmTopic> getPrimaryModelWhere(CpmTopic model) {
        return primaryWhereFor(model);
    }

    /**
     * Binds the specified model to a {@link SQLiteStatement}.
     */
    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, CpmTopic model) {
        bindStatement(sqLiteStatement, model);
    }

    /**
     * @return Returns true if the model has an id set.
     */
    @Override
    public boolean exists(CpmTopic model) {
        return hasId(model);
    }

    /**
     * Allows you to do something after an autoincrement id is returned from something like a
     * SQLiteStatement insert.
     *
     * @param id    The id associated with this model.
     * @param model The model.
     */
    @Override
    public void updateAutoIncrement(CpmTopic model, long id) {
        setId(model, id);
    }

    /**
     * Returns the autoincrementing field from {@param model}.
     */
    @Override
    public long getAutoIncrementingId(CpmTopic model) {
        return getId(model);
    }

    /**
     * Creates the SQlite {@link Cursor} value into the {@param model}.
     */
    @Override
    public void loadFromCursor(Cursor cursor, CpmTopic model) {
        readFromCursor(cursor, model);
    }

    /**
     * Binds the specified model to a {@link ContentValues}.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, CpmTopic model) {
        putValues(contentValues, model);
    }

    /**
     * Binds the specified model to a {@link ContentValues} when inserting into the database,
     * leaving out the id.
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, CpmTopic model) {
        putInsertValues(contentValues, model);
    }

    /**
     * Creates a new instance of CpmTopic for use.
     */
    @Override
    public CpmTopic newInstance() {
        return newTopic();
    }

    /**
     * topicGuid (1) and title (2) are NOT NULL in the table, so binding null for either makes the
     * insert fail. topicGuid must also be unique.
     */
    public void bindStatement(SQLiteStatement statement, CpmTopic model) {
        if (model.topicGuid != null) {
            statement.bindString(1, model.topicGuid);
        } else {
            statement.bindNull(1);
        }
        if (model.title != null) {
            statement.bindString(2, model.title);
        } else {
            statement.bindNull(2);
        }
        if (model.imageId != null) {
            statement.bindString(3, model.imageId);
        } else {
            statement.bindNull(3);
        }
        // position is stored in the `storiesLoaded` column; the field and column names differ.
        // favoritedTime has no NOT NULL, but the primitive here always writes a value.
        statement.bindLong(4, model.position);
        statement.bindLong(5, model.favoritedTime);
        statement.bindLong(6, model.flags);
    }

    /**
     * Update values include `_id`. The field image goes to `imageId` and position to
     * `storiesLoaded`. These keys must stay in line with readFromCursor.
     */
    public void putValues(ContentValues values, CpmTopic model) {
        values.put("_id", model.id);
        if (model.topicGuid != null) {
            values.put("topicGuid", model.topicGuid);
        } else {
            values.putNull("topicGuid");
        }
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        if (model.imageId != null) {
            values.put("imageId", model.imageId);
        } else {
            values.putNull("imageId");
        }
        values.put("storiesLoaded", model.position);
        values.put("favoritedTime", model.favoritedTime);
        values.put("flags", model.flags);
    }

    /**
     * Same mapping without `_id`, so AUTOINCREMENT assigns the key on insert.
     */
    public void putInsertValues(ContentValues values, CpmTopic model) {
        if (model.topicGuid != null) {
            values.put("topicGuid", model.topicGuid);
        } else {
            values.putNull("topicGuid");
        }
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        if (model.imageId != null) {
            values.put("imageId", model.imageId);
        } else {
            values.putNull("imageId");
        }
        values.put("storiesLoaded", model.position);
        values.put("favoritedTime", model.favoritedTime);
        values.put("flags", model.flags);
    }

    /**
     * The name of the table
     */
    @Override
    public String getTableName() {
        return "Topics";
    }

    @Override
    public String getCreationQuery() {
        // storiesLoaded and favoritedTime may hold NULL. readFromCursor reads them with getInt and
        // getLong, which give 0 for NULL on Android's SQLite cursor.
        return "CREATE TABLE IF NOT EXISTS `Topics`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `topicGuid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL, `title` TEXT NOT NULL ON CONFLICT FAIL, `imageId` TEXT, `storiesLoaded` INTEGER, `favoritedTime` INTEGER, `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0);";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Column case differs from the table definition, which SQLite accepts. The order fixes the
        // bind indexes.
        return "INSERT INTO `Topics` (`TOPICGUID`, `TITLE`, `IMAGEID`, `STORIESLOADED`, `FAVORITEDTIME`, `FLAGS`) VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * A model with id 0, the default before insert, counts as not stored.
     */
    public boolean hasId(CpmTopic model) {
        return model.id > 0;
    }

    /**
     * Fields for columns missing from the cursor keep their previous values. topicGuid and title
     * are read without null checks because the table forbids NULL in them.
     */
    public void readFromCursor(Cursor cursor, CpmTopic model) {
        int columnIndex0 = cursor.getColumnIndex("_id");
        if (columnIndex0 != -1) {
            model.id = cursor.getLong(columnIndex0);
        }
        int columnIndex1 = cursor.getColumnIndex("topicGuid");
        if (columnIndex1 != -1) {
            model.topicGuid = cursor.getString(columnIndex1);
        }
        int columnIndex2 = cursor.getColumnIndex("title");
        if (columnIndex2 != -1) {
            model.title = cursor.getString(columnIndex2);
        }
        int columnIndex3 = cursor.getColumnIndex("imageId");
        if (columnIndex3 != -1) {
            if (cursor.isNull(columnIndex3)) {
                model.imageId = null;
            } else {
                model.imageId = cursor.getString(columnIndex3);
            }
        }
        int columnIndex4 = cursor.getColumnIndex("storiesLoaded");
        if (columnIndex4 != -1) {
            // storiesLoaded is read back into position, the reverse of the write mapping.
            model.position = cursor.getInt(columnIndex4);
        }
        int columnIndex5 = cursor.getColumnIndex("favoritedTime");
        if (columnIndex5 != -1) {
            model.favoritedTime = cursor.getLong(columnIndex5);
        }
        int columnIndex6 = cursor.getColumnIndex("flags");
        if (columnIndex6 != -1) {
            model.flags = cursor.getInt(columnIndex6);
        }
    }

    public void setId(CpmTopic model, long id) {
        model.id = id;
    }

    public long getId(CpmTopic model) {
        return model.id;
    }

    /**
     * Matches by `_id` only. A model with id 0 matches no row.
     */
    public ConditionQueryBuilder<CpmTopic> primaryWhereFor(CpmTopic model) {
        return new ConditionQueryBuilder<>(CpmTopic.class, Condition.column("_id").is(model.id));
    }

    /**
     * Returns the primary key where query with a "?" placeholder for the id.
     */
    @Override
    public ConditionQueryBuilder<CpmTopic> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<CpmTopic>(CpmTopic.class, Condition.column("_id").is("?"));
    }
}
