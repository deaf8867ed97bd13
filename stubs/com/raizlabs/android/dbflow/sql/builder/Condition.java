// Stands in for DBFlow 2.x: `column` op value. In WHERE and SET lists the value is converted and escaped; in a JOIN's
// ON it is written as given, since the tree passes column names there.
package com.raizlabs.android.dbflow.sql.builder;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

public class Condition implements SQLCondition {

    private final String columnName;

    private String operation = "";

    private Object value;

    private boolean hasValue;

    private Condition(String columnName) {
        this.columnName = columnName;
    }

    public static Condition column(String columnName) {
        return new Condition(ColumnAlias.column(columnName).getQuery());
    }

    public static Condition column(ColumnAlias column) {
        return new Condition(column.getQuery());
    }

    public String columnName() {
        return columnName;
    }

    public Condition is(Object value) {
        return operation("=", value);
    }

    public Condition eq(Object value) {
        return operation("=", value);
    }

    public Condition greaterThan(Object value) {
        return operation(">", value);
    }

    public Condition lessThan(Object value) {
        return operation("<", value);
    }

    public Condition isNotNull() {
        operation = " IS NOT NULL";
        hasValue = false;
        return this;
    }

    private Condition operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        hasValue = true;
        return this;
    }

    @Override
    public String getQuery() {
        return columnName + operation + (hasValue ? convert(value) : "");
    }

    public String getRawQuery() {
        return columnName + operation + (hasValue ? String.valueOf(value) : "");
    }

    /**
     * Renders a value for SQL text: converted by its type converter, numbers as they are, queries as their SQL,
     * anything else as an escaped string literal.
     */
    public static String convert(Object value) {
        TypeConverter converter = value == null ? null : FlowManager.getTypeConverterForClass(value.getClass());
        if (converter != null) {
            value = converter.getDBValue(value);
        }
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return String.valueOf(value);
        } else if (value instanceof Query) {
            return ((Query) value).getQuery();
        }
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
