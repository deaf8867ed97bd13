package migration;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;

/**
 * BaseMigration that runs {@link #preMigrate} and then {@link #postMigrate}
 */
public abstract class CpmMigration extends BaseMigration {
    @Override
    public void migrate(SQLiteDatabase database) {
        //Runs first, e.g. schema changes
        preMigrate(database);
        //Runs after preMigrate, e.g. data updates that rely on the new schema
        postMigrate(database);
    }

    /**
     * Default does nothing, so subclasses override only the phase they need.
     */
    protected void preMigrate(SQLiteDatabase database) {
    }

    /**
     * Default does nothing; runs only after preMigrate has returned.
     */
    protected void postMigrate(SQLiteDatabase database) {
    }
}
