// Stands in for DBFlow 2.x: SELECT with the given columns, or * when none are given.
package com.raizlabs.android.dbflow.sql.language;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.Query;

public class Select implements Query {

    private final ColumnAlias[] columns;

    public Select(ColumnAlias... columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    @Override
    public String getQuery() {
        return "SELECT " + (columns.length == 0 ? "*" : TextUtils.join(", ", columns));
    }
}
