// Stands in for DBFlow 2.x: SQL text given as it is, for a table.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.sql.Query;

public class StringQuery<T> implements Query {

    private final String query;

    public StringQuery(Class<T> table, String query) {
        this.query = query;
    }

    @Override
    public String getQuery() {
        return query;
    }
}
