// Stands in for DBFlow 2.x: one UPDATE of a table's rows, run as a migration.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.Update;

public class UpdateTableMigration<T> extends BaseMigration implements Query {

    private final Class<T> table;

    private SQLCondition[] set = new SQLCondition[0];

    private SQLCondition[] where = new SQLCondition[0];

    public UpdateTableMigration(Class<T> table) {
        this.table = table;
    }

    public UpdateTableMigration<T> set(SQLCondition... conditions) {
        set = conditions;
        return this;
    }

    public UpdateTableMigration<T> where(SQLCondition... conditions) {
        where = conditions;
        return this;
    }

    @Override
    public String getQuery() {
        return new Update<>(table).set(set).where(where).getQuery();
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        database.execSQL(getQuery());
    }
}
