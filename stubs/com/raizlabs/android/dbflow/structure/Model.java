// Stands in for DBFlow 2.x: a row that can be written to its table.
package com.raizlabs.android.dbflow.structure;

public interface Model {

    void save();

    void delete();

    void update();

    void insert();

    boolean exists();
}
