/*
 * Builds WHERE clause text of bitwise flag tests that DBFlow can use as a Query. Each test checks
 * whether all bits of a mask are set in a column, or not all set. The and-methods add AND only
 * when text already exists. The where-methods append with no separator, so calling two of them in
 * a row runs the conditions together.
 */
package app.db;

import android.support.annotation.NonNull;

import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.ColumnAlias;

import java.util.Locale;

public class WhereFlagBuilder implements Query {
    private StringBuilder query;

    public WhereFlagBuilder() {
        query = new StringBuilder();
    }

    public WhereFlagBuilder whereFlagSet(@NonNull String column, int flags) {
        // (col & mask) = mask holds only when every mask bit is set: with mask 6, value 7 passes
        // and value 4 fails.
        query.append(String.format(Locale.US, "(`%1$s` & %2$d) = %2$d", column, flags));
        return this;
    }

    public WhereFlagBuilder whereFlagSetOnColumn(@NonNull String table, @NonNull String column, int flags) {
        // The column is qualified with its table through ColumnAlias instead of being wrapped in
        // plain backticks.
        query.append(String.format(Locale.US, "(%1$s & %2$d) = %2$d", ColumnAlias.columnWithTable(table, column), flags));
        return this;
    }

    public WhereFlagBuilder whereFlagNotSet(@NonNull String column, int flags) {
        // != means at least one mask bit is clear, not that all are: with mask 6, value 4 passes
        // and value 0 passes.
        query.append(String.format(Locale.US, "(`%1$s` & %2$d) != %2$d", column, flags));
        return this;
    }

    public WhereFlagBuilder whereFlagNotSetOnColumn(@NonNull String table, @NonNull String column, int flags) {
        query.append(String.format(Locale.US, "(%1$s & %2$d) != %2$d", ColumnAlias.columnWithTable(table, column), flags));
        return this;
    }

    public WhereFlagBuilder andFlagSet(@NonNull String column, int flags) {
        // Starting a chain with an and-method therefore adds no leading AND.
        if (query.length() > 0) {
            query.append(" AND ");
        }
        return whereFlagSet(column, flags);
    }

    public WhereFlagBuilder andFlagNotSet(@NonNull String column, int flags) {
        if (query.length() > 0) {
            query.append(" AND ");
        }
        return whereFlagNotSet(column, flags);
    }

    public WhereFlagBuilder andFlagNotSetOnColumn(@NonNull String table, @NonNull String column, int flags) {
        if (query.length() > 0) {
            query.append(" AND ");
        }
        return whereFlagNotSetOnColumn(table, column, flags);
    }

    public boolean isEmpty() {
        return query.length() == 0;
    }

    @Override
    public String getQuery() {
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
