// Stands in for DBFlow 2.x: one database, its model adapters and its migrations by version. The app subclasses it in
// place of the generated holder: register adapters and migrations in the constructor, then pass it to FlowManager.init.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabaseDefinition extends SQLiteOpenHelper {

    private final String name;

    final Map<Class<?>, InstanceAdapter> adapters = new LinkedHashMap<>();

    private final Map<Integer, List<BaseMigration>> migrations = new HashMap<>();

    protected BaseDatabaseDefinition(Context context, String name, int version) {
        super(context, name + ".db", null, version);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected void addAdapter(Class<?> modelClass, InstanceAdapter adapter) {
        adapters.put(modelClass, adapter);
    }

    protected void addMigration(int version, BaseMigration migration) {
        if (!migrations.containsKey(version)) {
            migrations.put(version, new ArrayList<BaseMigration>());
        }
        migrations.get(version).add(migration);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (InstanceAdapter adapter : adapters.values()) {
            if (adapter instanceof ModelAdapter) {
                db.execSQL(((ModelAdapter) adapter).getCreationQuery());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        // Only migrations added in code run here; real DBFlow also runs SQL migration files kept
        // in the app's assets.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            if (migrations.containsKey(version)) {
                for (BaseMigration migration : migrations.get(version)) {
                    migration.onPreMigrate();
                    migration.migrate(db);
                    migration.onPostMigrate();
                }
            }
        }
    }
}
