// Stands in for DBFlow 2.x: ORDER BY columns with one direction for the list.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

public class OrderBy implements Query {

    private final StringBuilder query = new StringBuilder();

    public static OrderBy columns(String... columns) {
        OrderBy orderBy = new OrderBy();
        for (String column : columns) {
            orderBy.query.append(orderBy.query.length() > 0 ? ", " : "").append(ColumnAlias.column(column));
        }
        return orderBy;
    }

    public OrderBy ascending() {
        query.append(" ASC");
        return this;
    }

    public OrderBy descending() {
        query.append(" DESC");
        return this;
    }

    @Override
    public String getQuery() {
        return query.toString();
    }
}
