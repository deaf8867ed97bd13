// Stands in for DBFlow 2.x: a column in a projection or condition: `name`, `table`.`name`, or raw text, optionally AS `alias`.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.Query;

public class ColumnAlias implements Query {

    private final String column;

    private String alias;

    private ColumnAlias(String column) {
        this.column = column;
    }

    public static ColumnAlias column(String name) {
        return new ColumnAlias("`" + name + "`");
    }

    public static ColumnAlias columnWithTable(String table, String name) {
        return new ColumnAlias("`" + table + "`.`" + name + "`");
    }

    public static ColumnAlias columnRaw(String column) {
        return new ColumnAlias(column);
    }

    public ColumnAlias as(String alias) {
        this.alias = alias;
        return this;
    }

    @Override
    public String getQuery() {
        return alias == null ? column : column + " AS `" + alias + "`";
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
