// Stands in for DBFlow 2.x: [INNER|LEFT] JOIN `table` ON conditions, the conditions written as given.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;

public class Join<J, F> {

    public enum JoinType {
        LEFT, INNER
    }

    private final From<F> from;

    private final Class<J> table;

    private final JoinType type;

    Join(From<F> from, Class<J> table, JoinType type) {
        this.from = from;
        this.table = table;
        this.type = type;
    }

    public From<F> on(Condition... conditions) {
        StringBuilder join = new StringBuilder(type.name()).append(" JOIN `").append(FlowManager.getTableName(table)).append("` ON ");
        for (int i = 0; i < conditions.length; i++) {
            join.append(i > 0 ? " AND " : "").append(conditions[i].getRawQuery());
        }
        from.addJoin(join.toString());
        return from;
    }
}
