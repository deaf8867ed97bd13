// Stands in for DBFlow 2.x: the registry that maps model classes to their adapters and database, plus the column type converters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.InstanceAdapter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlowManager {

    /**
     * Only one database is held; real DBFlow keeps every database the app defines and finds each
     * table's own.
     */
    private static BaseDatabaseDefinition database;

    /**
     * Only Boolean and java.util.Date have converters here; real DBFlow also registers others,
     * such as for Calendar and java.sql.Date.
     */
    private static final Map<Class<?>, TypeConverter> converters = new HashMap<>();

    static {
        converters.put(Boolean.class, new TypeConverter<Integer, Boolean>() {
            @Override
            public Integer getDBValue(Boolean model) {
                return model == null ? null : model ? 1 : 0;
            }

            @Override
            public Boolean getModelValue(Integer data) {
                return data == null ? null : data == 1;
            }
        });
        converters.put(Date.class, new TypeConverter<Long, Date>() {
            @Override
            public Long getDBValue(Date model) {
                return model == null ? null : model.getTime();
            }

            @Override
            public Date getModelValue(Long data) {
                return data == null ? null : new Date(data);
            }
        });
    }

    /**
     * Makes the given database the one every model class is looked up in; a database set before is closed.
     */
    public static synchronized void init(BaseDatabaseDefinition definition) {
        if (database != null) {
            database.close();
        }
        database = definition;
    }

    public static synchronized BaseDatabaseDefinition getDatabase(String name) {
        if (database == null || !database.getName().equals(name)) {
            throw new IllegalStateException("Database " + name + " is not initialised; call FlowManager.init first");
        }
        return database;
    }

    public static BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        getInstanceAdapter(table);
        return database;
    }

    public static synchronized InstanceAdapter getInstanceAdapter(Class<?> modelClass) {
        InstanceAdapter adapter = database == null ? null : database.adapters.get(modelClass);
        if (adapter == null) {
            throw new IllegalArgumentException("No adapter registered for " + modelClass.getName());
        }
        return adapter;
    }

    public static ModelAdapter getModelAdapter(Class<?> modelClass) {
        return (ModelAdapter) getInstanceAdapter(modelClass);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static TypeConverter getTypeConverterForClass(Class<?> type) {
        return converters.get(type);
    }
}
