/*
 * Maps CpmStory objects to rows of the SQLite Stories table for DBFlow's ModelAdapter. Each
 * overridden framework hook delegates to a public helper: bindStatement for the prepared insert,
 * putValues and putInsertValues for ContentValues, readFromCursor for loading, and hasId, setId
 * and getId for the autoincrement key. On insert, DBFlow binds the 16 placeholders of
 * getInsertStatementQuery through bindStatement and then writes the generated row id back through
 * updateAutoIncrement. The story's show is stored only as its guid in showGuid, a foreign key into
 * CpmShow's table, and on load it is resolved again with a separate query. Dates pass through the
 * Date type converter registered with FlowManager in both directions.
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

import java.util.Date;

/**
 * Stateless, so one instance can serve every CpmStory read and write.
 */
public final class StoryAdapter extends ModelAdapter<CpmStory> {

    /**
     * Creates a new instance of CpmStory for use.
     */
    public final CpmStory newStory() {
        return new CpmStory();
    }

    /**
     * Returns the name of the autoincrementing primary key for this model.
     */
    @Override
    public String getAutoIncrementingColumnName() {
        // Must name the same key column used by getCreationQuery, putValues, readFromCursor and
        // both where builders.
        return "_id";
    }

    /**
     * Returns the {@link Class} that this reads from / updates, etc
     * for this class instance.
     */
    @Override
    public Class<CpmStory> getModelClass() {
        return CpmStory.class;
    }

    /**
     * Returns the where condition matching the primary key of the specified model.
     */
    @Override
    public ConditionQueryBuilder<CpmStory> getPrimaryModelWhere(CpmStory model) {
        // Used for updates and deletes of an existing row; the condition is built from the model's
        // current id.
        return primaryWhereFor(model);
    }

    /**
     * Binds the specified model to a {@link SQLiteStatement}.
     */
    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, CpmStory model) {
        // Only fills the insert statement, which leaves _id out so SQLite assigns it.
        bindStatement(sqLiteStatement, model);
    }

    /**
     * @return Returns true if the model has an id set.
     */
    @Override
    public boolean exists(CpmStory model) {
        // A model with id 0 or less counts as not stored, so a freshly created CpmStory is
        // inserted rather than updated. SQLite AUTOINCREMENT keys start at 1, so a stored row
        // always passes.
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
    public void updateAutoIncrement(CpmStory model, long id) {
        // Writing the generated id back is what makes exists return true afterwards and lets later
        // saves update the same row instead of inserting again.
        setId(model, id);
    }

    /**
     * Returns the autoincrementing field from {@param model}.
     */
    @Override
    public long getAutoIncrementingId(CpmStory model) {
        return getId(model);
    }

    /**
     * Creates the SQlite {@link Cursor} value into the {@param model}.
     */
    @Override
    public void loadFromCursor(Cursor cursor, CpmStory model) {
        // The model is filled in place; fields whose columns are absent from the cursor keep their
        // previous values.
        readFromCursor(cursor, model);
    }

    /**
     * Binds the specified model to a {@link ContentValues}.
     */
    @Override
    public void bindToContentValues(ContentValues contentValues, CpmStory model) {
        putValues(contentValues, model);
    }

    /**
     * Binds the specified model to a {@link ContentValues} when inserting into the database,
     * leaving out the id.
     */
    @Override
    public void bindToInsertValues(ContentValues contentValues, CpmStory model) {
        putInsertValues(contentValues, model);
    }

    /**
     * Creates a new instance of CpmStory for use.
     */
    @Override
    public CpmStory newInstance() {
        return newStory();
    }

    /**
     * Placeholder indexes 1 to 16 follow the column list of getInsertStatementQuery exactly, so
     * adding or reordering a column means changing both. Nullable object fields are bound as NULL
     * rather than skipped, because a prepared statement keeps old bindings between executions.
     */
    public void bindStatement(SQLiteStatement statement, CpmStory model) {
        if (model.storyGuid != null) {
            statement.bindString(1, model.storyGuid);
        } else {
            statement.bindNull(1);
        }
        // A missing show and a show without a guid both store NULL, which the foreign key allows.
        if (model.show != null) {
            if (model.show.guid != null) {
                statement.bindString(2, model.show.guid);
            } else {
                statement.bindNull(2);
            }
        } else {
            statement.bindNull(2);
        }
        if (model.title != null) {
            statement.bindString(3, model.title);
        } else {
            statement.bindNull(3);
        }
        if (model.displayTitle != null) {
            statement.bindString(4, model.displayTitle);
        } else {
            statement.bindNull(4);
        }
        if (model.longDescription != null) {
            statement.bindString(5, model.longDescription);
        } else {
            statement.bindNull(5);
        }
        if (model.teaser != null) {
            statement.bindString(6, model.teaser);
        } else {
            statement.bindNull(6);
        }
        if (model.displayTeaser != null) {
            statement.bindString(7, model.displayTeaser);
        } else {
            statement.bindNull(7);
        }
        if (model.imageIds != null) {
            statement.bindString(8, model.imageIds);
        } else {
            statement.bindNull(8);
        }
        // The converter turns the Date into the Long stored in the INTEGER column; a null result
        // is bound as NULL.
        Long publishDateValue = (Long)FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.publishDate);
        if (publishDateValue != null) {
            statement.bindLong(9, publishDateValue.longValue());
        } else {
            statement.bindNull(9);
        }
        if (model.url != null) {
            statement.bindString(10, model.url);
        } else {
            statement.bindNull(10);
        }
        if (model.downloadFile != null) {
            statement.bindString(11, model.downloadFile);
        } else {
            statement.bindNull(11);
        }
        // Primitive fields are always bound, so these columns never receive NULL from this path.
        statement.bindLong(12, model.startTime);
        statement.bindLong(13, model.endTime);
        statement.bindLong(14, model.playPosition);
        statement.bindLong(15, model.flags);
        statement.bindLong(16, model.lastPlayDate);
    }

    /**
     * Unlike putInsertValues, this includes _id and so describes the whole row, including its key.
     */
    public void putValues(ContentValues values, CpmStory model) {
        values.put("_id", model.id);
        if (model.storyGuid != null) {
            values.put("storyGuid", model.storyGuid);
        } else {
            values.putNull("storyGuid");
        }
        if (model.show != null) {
            if (model.show.guid != null) {
                values.put("showGuid", model.show.guid);
            } else {
                values.putNull("showGuid");
            }
        } else {
            values.putNull("showGuid");
        }
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        if (model.displayTitle != null) {
            values.put("displayTitle", model.displayTitle);
        } else {
            values.putNull("displayTitle");
        }
        if (model.longDescription != null) {
            values.put("longDescription", model.longDescription);
        } else {
            values.putNull("longDescription");
        }
        if (model.teaser != null) {
            values.put("teaser", model.teaser);
        } else {
            values.putNull("teaser");
        }
        if (model.displayTeaser != null) {
            values.put("displayTeaser", model.displayTeaser);
        } else {
            values.putNull("displayTeaser");
        }
        if (model.imageIds != null) {
            // The imageIds field is stored in the singular imageId column; readFromCursor reads it
            // back from the same name.
            values.put("imageId", model.imageIds);
        } else {
            values.putNull("imageId");
        }
        // Same conversion as in bindStatement, so both write paths store identical date values.
        Long publishDateValue = (Long)FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.publishDate);
        if (publishDateValue != null) {
            values.put("publishDate", publishDateValue);
        } else {
            values.putNull("publishDate");
        }
        if (model.url != null) {
            values.put("url", model.url);
        } else {
            values.putNull("url");
        }
        if (model.downloadFile != null) {
            values.put("downloadFile", model.downloadFile);
        } else {
            values.putNull("downloadFile");
        }
        values.put("startTime", model.startTime);
        values.put("endTime", model.endTime);
        values.put("playPosition", model.playPosition);
        values.put("flags", model.flags);
        values.put("lastPlayDate", model.lastPlayDate);
    }

    /**
     * Identical to putValues except that _id is left out, so an insert through ContentValues also
     * gets a generated key.
     */
    public void putInsertValues(ContentValues values, CpmStory model) {
        if (model.storyGuid != null) {
            values.put("storyGuid", model.storyGuid);
        } else {
            values.putNull("storyGuid");
        }
        if (model.show != null) {
            if (model.show.guid != null) {
                values.put("showGuid", model.show.guid);
            } else {
                values.putNull("showGuid");
            }
        } else {
            values.putNull("showGuid");
        }
        if (model.title != null) {
            values.put("title", model.title);
        } else {
            values.putNull("title");
        }
        if (model.displayTitle != null) {
            values.put("displayTitle", model.displayTitle);
        } else {
            values.putNull("displayTitle");
        }
        if (model.longDescription != null) {
            values.put("longDescription", model.longDescription);
        } else {
            values.putNull("longDescription");
        }
        if (model.teaser != null) {
            values.put("teaser", model.teaser);
        } else {
            values.putNull("teaser");
        }
        if (model.displayTeaser != null) {
            values.put("displayTeaser", model.displayTeaser);
        } else {
            values.putNull("displayTeaser");
        }
        if (model.imageIds != null) {
            values.put("imageId", model.imageIds);
        } else {
            values.putNull("imageId");
        }
        Long publishDateValue = (Long)FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.publishDate);
        if (publishDateValue != null) {
            values.put("publishDate", publishDateValue);
        } else {
            values.putNull("publishDate");
        }
        if (model.url != null) {
            values.put("url", model.url);
        } else {
            values.putNull("url");
        }
        if (model.downloadFile != null) {
            values.put("downloadFile", model.downloadFile);
        } else {
            values.putNull("downloadFile");
        }
        values.put("startTime", model.startTime);
        values.put("endTime", model.endTime);
        values.put("playPosition", model.playPosition);
        values.put("flags", model.flags);
        values.put("lastPlayDate", model.lastPlayDate);
    }

    /**
     * The name of the table
     */
    @Override
    public String getTableName() {
        return "Stories";
    }

    @Override
    public String getCreationQuery() {
        // storyGuid is NOT NULL and UNIQUE with ON CONFLICT FAIL, so inserting a second story with
        // an existing guid, or one with no guid, fails that statement. The format call puts
        // CpmShow's table name into the foreign key target. The time, flags and lastPlayDate
        // columns default to 0.
        return String.format("CREATE TABLE IF NOT EXISTS `Stories`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `storyGuid` TEXT NOT NULL ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL,  `showGuid` TEXT, `title` TEXT, `displayTitle` TEXT, `longDescription` TEXT, `teaser` TEXT, `displayTeaser` TEXT, `imageId` TEXT, `publishDate` INTEGER, `url` TEXT, `downloadFile` TEXT, `startTime` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `endTime` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `playPosition` INTEGER DEFAULT 0, `flags` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, `lastPlayDate` INTEGER NOT NULL ON CONFLICT FAIL DEFAULT 0, FOREIGN KEY(`showGuid`) REFERENCES `%1s` (`guid`) ON UPDATE NO ACTION ON DELETE NO ACTION );",
                FlowManager.getTableName(CpmShow.class));
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Lists every column except _id, in the order bindStatement uses. The upper-case spellings
        // still match the table because SQLite compares identifiers case-insensitively.
        return "INSERT INTO `Stories` (`STORYGUID`, `showGuid`, `TITLE`, `DISPLAYTITLE`, `LONGDESCRIPTION`, `TEASER`, `DISPLAYTEASER`, `IMAGEID`, `PUBLISHDATE`, `URL`, `DOWNLOADFILE`, `STARTTIME`, `ENDTIME`, `PLAYPOSITION`, `FLAGS`, `LASTPLAYDATE`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public boolean hasId(CpmStory model) {
        // Only a positive id counts as stored; 0 and negative values mean not inserted.
        return model.id > 0;
    }

    /**
     * Each column is looked up by name, and an index of -1 means the query did not select it, so
     * that field is left untouched. This lets partial projections load safely.
     */
    public void readFromCursor(Cursor cursor, CpmStory model) {
        int columnIndex0 = cursor.getColumnIndex("_id");
        if (columnIndex0 != -1) {
            model.id = cursor.getLong(columnIndex0);
        }
        int columnIndex1 = cursor.getColumnIndex("storyGuid");
        if (columnIndex1 != -1) {
            // Read without a null check because the table declares storyGuid NOT NULL.
            model.storyGuid = cursor.getString(columnIndex1);
        }
        int columnIndex2 = cursor.getColumnIndex("showGuid");
        if (columnIndex2 != -1) {
            // A NULL showGuid leaves model.show as it was instead of clearing it.
            if (!cursor.isNull(columnIndex2)) {
                // Runs one extra query per loaded row to turn the stored guid back into a CpmShow;
                // whatever querySingle returns becomes model.show.
                model.show = new Select()
                    .from(CpmShow.class)
                    .where().and(Condition.column("guid").is(cursor.getString(columnIndex2)))
                    .querySingle();
            }
        }
        int columnIndex3 = cursor.getColumnIndex("title");
        if (columnIndex3 != -1) {
            if (cursor.isNull(columnIndex3)) {
                model.title = null;
            } else {
                model.title = cursor.getString(columnIndex3);
            }
        }
        int columnIndex4 = cursor.getColumnIndex("displayTitle");
        if (columnIndex4 != -1) {
            if (cursor.isNull(columnIndex4)) {
                model.displayTitle = null;
            } else {
                model.displayTitle = cursor.getString(columnIndex4);
            }
        }
        int columnIndex5 = cursor.getColumnIndex("longDescription");
        if (columnIndex5 != -1) {
            if (cursor.isNull(columnIndex5)) {
                model.longDescription = null;
            } else {
                model.longDescription = cursor.getString(columnIndex5);
            }
        }
        int columnIndex6 = cursor.getColumnIndex("teaser");
        if (columnIndex6 != -1) {
            if (cursor.isNull(columnIndex6)) {
                model.teaser = null;
            } else {
                model.teaser = cursor.getString(columnIndex6);
            }
        }
        int columnIndex7 = cursor.getColumnIndex("displayTeaser");
        if (columnIndex7 != -1) {
            if (cursor.isNull(columnIndex7)) {
                model.displayTeaser = null;
            } else {
                model.displayTeaser = cursor.getString(columnIndex7);
            }
        }
        int columnIndex8 = cursor.getColumnIndex("imageId");
        if (columnIndex8 != -1) {
            if (cursor.isNull(columnIndex8)) {
                model.imageIds = null;
            } else {
                model.imageIds = cursor.getString(columnIndex8);
            }
        }
        int columnIndex9 = cursor.getColumnIndex("publishDate");
        if (columnIndex9 != -1) {
            if (cursor.isNull(columnIndex9)) {
                model.publishDate = null;
            } else {
                // Reverses the write-side conversion: the stored long goes back through the same
                // Date converter.
                model.publishDate = (Date)FlowManager.getTypeConverterForClass(Date.class).getModelValue(cursor.getLong(columnIndex9));
            }
        }
        int columnIndex10 = cursor.getColumnIndex("url");
        if (columnIndex10 != -1) {
            if (cursor.isNull(columnIndex10)) {
                model.url = null;
            } else {
                model.url = cursor.getString(columnIndex10);
            }
        }
        int columnIndex11 = cursor.getColumnIndex("downloadFile");
        if (columnIndex11 != -1) {
            if (cursor.isNull(columnIndex11)) {
                model.downloadFile = null;
            } else {
                model.downloadFile = cursor.getString(columnIndex11);
            }
        }
        int columnIndex12 = cursor.getColumnIndex("startTime");
        if (columnIndex12 != -1) {
            // Read without a null check; these columns are NOT NULL with default 0.
            model.startTime = cursor.getLong(columnIndex12);
        }
        int columnIndex13 = cursor.getColumnIndex("endTime");
        if (columnIndex13 != -1) {
            model.endTime = cursor.getLong(columnIndex13);
        }
        int columnIndex14 = cursor.getColumnIndex("playPosition");
        if (columnIndex14 != -1) {
            // playPosition carries a default of 0 but, unlike startTime and endTime, no NOT NULL
            // constraint.
            model.playPosition = cursor.getLong(columnIndex14);
        }
        int columnIndex15 = cursor.getColumnIndex("flags");
        if (columnIndex15 != -1) {
            model.flags = cursor.getInt(columnIndex15);
        }
        int columnIndex16 = cursor.getColumnIndex("lastPlayDate");
        if (columnIndex16 != -1) {
            model.lastPlayDate = cursor.getLong(columnIndex16);
        }
    }

    public void setId(CpmStory model, long id) {
        model.id = id;
    }

    public long getId(CpmStory model) {
        return model.id;
    }

    public ConditionQueryBuilder<CpmStory> primaryWhereFor(CpmStory model) {
        // Matches on the primary key alone, so for a model that was never inserted (id 0) no row
        // matches.
        return new ConditionQueryBuilder<>(CpmStory.class, Condition.column("_id").is(model.id));
    }

    /**
     * Returns the primary key where query with a "?" placeholder for the id.
     */
    @Override
    public ConditionQueryBuilder<CpmStory> createPrimaryModelWhere() {
        // The literal "?" is later bound with the id, so one compiled condition can be reused
        // across models.
        return new ConditionQueryBuilder<CpmStory>(CpmStory.class, Condition.column("_id").is("?"));
    }
}
