// Stands in for DBFlow 2.x: loads a model from a cursor row through the adapter registered for its class.
package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;

public class SqlUtils {

    @SuppressWarnings("unchecked")
    public static <T> T convertToModel(boolean dontMoveToFirst, Class<T> table, Cursor cursor) {
        if (!dontMoveToFirst && !cursor.moveToFirst()) {
            return null;
        }
        return (T) FlowManager.getInstanceAdapter(table).load(cursor);
    }
}
