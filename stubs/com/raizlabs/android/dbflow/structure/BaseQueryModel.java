// Stands in for DBFlow 2.x: a model filled from a query's columns; it has no table, so it cannot be written.
package com.raizlabs.android.dbflow.structure;

public class BaseQueryModel implements Model {

    @Override
    public void save() {
        throw new UnsupportedOperationException("Query models cannot be saved");
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Query models cannot be deleted");
    }

    @Override
    public void update() {
        throw new UnsupportedOperationException("Query models cannot be updated");
    }

    @Override
    public void insert() {
        throw new UnsupportedOperationException("Query models cannot be inserted");
    }

    @Override
    public boolean exists() {
        throw new UnsupportedOperationException("Query models have no table");
    }
}
