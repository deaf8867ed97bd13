// Stands in for DBFlow 2.x: UPDATE `table` SET conditions, continued by a Where.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;

public class Update<T> implements Query {

    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Set<T> set(SQLCondition... conditions) {
        return set(new ConditionQueryBuilder<>(table, conditions));
    }

    public Set<T> set(ConditionQueryBuilder<T> conditions) {
        return new Set<>(this, table, conditions);
    }

    @Override
    public String getQuery() {
        return "UPDATE `" + FlowManager.getTableName(table) + "`";
    }

    public static class Set<T> implements Query {

        private final Update<T> update;

        private final Class<T> table;

        private final ConditionQueryBuilder<T> conditions;

        Set(Update<T> update, Class<T> table, ConditionQueryBuilder<T> conditions) {
            this.update = update;
            this.table = table;
            this.conditions = conditions;
        }

        public Where<T> where(SQLCondition... conditions) {
            return new Where<>(this, table, false).and(conditions);
        }

        @Override
        public String getQuery() {
            return update.getQuery() + " SET " + conditions.getQuery(", ");
        }
    }
}
