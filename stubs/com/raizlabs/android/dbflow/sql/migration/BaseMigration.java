// Stands in for DBFlow 2.x: a migration run when the database is upgraded past the version it is registered at.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseMigration {

    public void onPreMigrate() {
    }

    public abstract void migrate(SQLiteDatabase database);

    public void onPostMigrate() {
    }
}
