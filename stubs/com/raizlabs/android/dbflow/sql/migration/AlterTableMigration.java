// Stands in for DBFlow 2.x: ALTER TABLE `table` ADD COLUMN for each column added.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> extends BaseMigration {

    private final Class<T> table;

    private final List<String> columns = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    public AlterTableMigration<T> addColumn(Class<?> type, String name) {
        // Only String becomes TEXT in this stub and every other type becomes INTEGER, whereas
        // DBFlow maps types such as double to REAL and byte arrays to BLOB.
        columns.add("`" + name + "` " + (type == String.class ? "TEXT" : "INTEGER"));
        return this;
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        for (String column : columns) {
            database.execSQL("ALTER TABLE `" + FlowManager.getTableName(table) + "` ADD COLUMN " + column);
        }
    }
}
