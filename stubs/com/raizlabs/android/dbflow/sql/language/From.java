// Stands in for DBFlow 2.x: the FROM part of a SELECT or DELETE with its joins, and the one Where that its where/orderBy calls add to.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;

public class From<T> implements Query {

    private final Query statement;

    private final Class<T> table;

    private final StringBuilder joins = new StringBuilder();

    private Where<T> where;

    From(Query statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public <J> Join<J, T> join(Class<J> joinTable, Join.JoinType type) {
        return new Join<>(this, joinTable, type);
    }

    void addJoin(String join) {
        joins.append(' ').append(join);
    }

    public Where<T> where(SQLCondition... conditions) {
        if (where == null) {
            where = new Where<>(this, table, statement instanceof Select);
        }
        return where.and(conditions);
    }

    public Where<T> where(String clause, Object... args) {
        return where().whereClause(clause, args);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return where().orderBy(orderBy);
    }

    public void queryClose() {
        where().queryClose();
    }

    @Override
    public String getQuery() {
        return statement.getQuery() + " FROM `" + FlowManager.getTableName(table) + "`" + joins;
    }
}
