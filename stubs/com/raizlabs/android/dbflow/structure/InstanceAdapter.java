// Stands in for DBFlow 2.x: the part shared by table and query adapters, turning cursor rows into models.
package com.raizlabs.android.dbflow.structure;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class InstanceAdapter<T extends Model> {

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract T newInstance();

    public T load(Cursor cursor) {
        T model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    public List<T> loadAll(Cursor cursor) {
        List<T> models = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                models.add(load(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }
}
