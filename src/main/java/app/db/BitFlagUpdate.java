/*
 * Builds SQL SET fragments that OR a mask into an integer column or clear it from one; toString
 * returns the last fragment built, or null before either method runs.
 */
package app.db;

import android.support.annotation.NonNull;

import java.util.Locale;

public class BitFlagUpdate {
    private String sql;

    public String setFlags(@NonNull String column, int flags) {
        // The column name is used twice through %1$s, so ("f", 4) gives `f` = `f` | 4.
        sql = String.format(Locale.US, "`%1$s` = `%1$s` | %2$d", column, flags);
        return sql;
    }

    public String clearFlags(@NonNull String column, int flags) {
        sql = String.format(Locale.US, "`%1$s` = `%1$s` & ~%2$d", column, flags);
        return sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
