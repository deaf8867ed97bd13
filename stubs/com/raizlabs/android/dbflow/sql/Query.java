// Stands in for DBFlow 2.x: anything that renders to SQL text.
package com.raizlabs.android.dbflow.sql;

public interface Query {

    String getQuery();
}
