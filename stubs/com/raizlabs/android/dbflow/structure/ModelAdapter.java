// Stands in for DBFlow 2.x: the per-table adapter; subclasses give the SQL and bindings, this runs inserts, updates and deletes.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<T extends Model> extends InstanceAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract String getCreationQuery();

    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract boolean exists(T model);

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(T model);

    protected abstract ConditionQueryBuilder<T> createPrimaryModelWhere();

    public abstract void updateAutoIncrement(T model, long id);

    public abstract long getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();

    /**
     * In this stub, insert, update and delete send no change notification, unlike DBFlow, which
     * notifies registered content observers after each write.
     */
    public void insert(T model) {
        SQLiteStatement statement = database().compileStatement(getInsertStatementQuery());
        try {
            bindToStatement(statement, model);
            updateAutoIncrement(model, statement.executeInsert());
        } finally {
            statement.close();
        }
    }

    public void update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        if (database().updateWithOnConflict(getTableName(), values, getPrimaryModelWhere(model).getQuery(), null, SQLiteDatabase.CONFLICT_ABORT) == 0) {
            insert(model);
        }
    }

    public void delete(T model) {
        database().delete(getTableName(), getPrimaryModelWhere(model).getQuery(), null);
        updateAutoIncrement(model, 0);
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }
}
