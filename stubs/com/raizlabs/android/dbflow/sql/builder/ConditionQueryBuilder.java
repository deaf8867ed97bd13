// Stands in for DBFlow 2.x: a list of conditions on a table, rendered joined by AND.
package com.raizlabs.android.dbflow.sql.builder;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionQueryBuilder<T> implements Query {

    private final List<SQLCondition> conditions = new ArrayList<>();

    public ConditionQueryBuilder(Class<T> table, SQLCondition... conditions) {
        addConditions(conditions);
    }

    public ConditionQueryBuilder<T> addConditions(SQLCondition... conditions) {
        this.conditions.addAll(Arrays.asList(conditions));
        return this;
    }

    public List<SQLCondition> getConditions() {
        return conditions;
    }

    public String getQuery(String separator) {
        List<String> parts = new ArrayList<>();
        for (SQLCondition condition : conditions) {
            parts.add(condition.getQuery());
        }
        return TextUtils.join(separator, parts);
    }

    @Override
    public String getQuery() {
        return getQuery(" AND ");
    }
}
