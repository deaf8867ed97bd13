// Stands in for DBFlow 2.x: the WHERE, ORDER BY and LIMIT of a statement, and running it: a SELECT through rawQuery
// loaded by the table's adapter, an UPDATE or DELETE through execSQL.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class Where<T> implements Query {

    private final Query statement;

    private final Class<T> table;

    private final boolean select;

    private final List<String> conditions = new ArrayList<>();

    private String orderBy = "";

    private String limit = "";

    Where(Query statement, Class<T> table, boolean select) {
        this.statement = statement;
        this.table = table;
        this.select = select;
    }

    public Where<T> and(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            this.conditions.add(condition.getQuery());
        }
        return this;
    }

    /**
     * Adds raw SQL; each ? in it is replaced in turn by the next argument, rendered as a condition value.
     */
    public Where<T> whereClause(String clause, Object... args) {
        StringBuilder sql = new StringBuilder(clause);
        int from = 0;
        for (Object arg : args) {
            int index = sql.indexOf("?", from);
            if (index < 0) {
                break;
            }
            String value = Condition.convert(arg);
            sql.replace(index, index + 1, value);
            from = index + value.length();
        }
        conditions.add(sql.toString());
        return this;
    }

    public Where<T> whereQuery(ConditionQueryBuilder<T> builder) {
        return and(builder.getConditions().toArray(new SQLCondition[0]));
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return orderBy(orderBy.getQuery());
    }

    public Where<T> orderBy(String orderBy) {
        this.orderBy = " ORDER BY " + orderBy;
        return this;
    }

    public Where<T> limit(Object limit) {
        this.limit = " LIMIT " + limit;
        return this;
    }

    @Override
    public String getQuery() {
        return statement.getQuery() + (conditions.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", conditions)) + orderBy + limit;
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    public Cursor query() {
        if (select) {
            return database().rawQuery(getQuery(), null);
        }
        database().execSQL(getQuery());
        return null;
    }

    public void queryClose() {
        Cursor cursor = query();
        if (cursor != null) {
            cursor.close();
        }
    }

    public List<T> queryList() {
        return FlowManager.getInstanceAdapter(table).loadAll(query());
    }

    public T querySingle() {
        List<T> list = limit(1).queryList();
        return list.isEmpty() ? null : list.get(0);
    }
}
