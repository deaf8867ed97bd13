/*
 * Builds and runs a single UPDATE on the table of a given model class. It sets the columns
 * collected by setConditions on rows that pass the flag tests from WhereFlagBuilder, plus any
 * extra where conditions. Callers chain setConditions and andFlagSet; migrate then turns the
 * builders into SQL through getQuery and executes it, and onPostMigrate drops them afterwards.
 */
package migration;

import app.db.WhereFlagBuilder;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.bratetix.player.database.model.CpmDataModel;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;

import java.util.List;

/**
 * An update migration that sets column values on the rows whose flags match
 */
public class ConditionalUpdateMigration<ModelClass extends CpmDataModel> extends BaseMigration implements Query {
    private ConditionQueryBuilder<ModelClass> setClause;
    private ConditionQueryBuilder<ModelClass> whereClause;
    private WhereFlagBuilder flags = new WhereFlagBuilder();
    private final Class<ModelClass> modelClass;

    public ConditionalUpdateMigration(Class<ModelClass> modelClass) {
        this.modelClass = modelClass;
    }

    @Override
    public String getQuery() {
        Where where = new Update<>(modelClass).set(setClause).where();

        // Without flag tests, the where-clause builder alone forms the WHERE part; with flags, the
        // flag query is the base and each extra condition is joined with AND.
        if (flags.isEmpty()) {
            where.whereQuery(whereClause);
        } else {
            where.whereClause(flags.getQuery());
            if (whereClause != null) {
                List<SQLCondition> conditions = whereClause.getConditions();
                if (conditions.size() > 0) {
                    for (SQLCondition condition : conditions) {
                        where.and(condition);
                    }
                }
            }
        }
        return where.getQuery();
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        database.execSQL(getQuery());
    }

    @Override
    public void onPostMigrate() {
        // Releases the builders once the statement has run.
        setClause = null;
        whereClause = null;
        flags = null;
    }

    public ConditionalUpdateMigration<ModelClass> setConditions(SQLCondition... conditions) {
        // The set builder is created on first use and keeps collecting across calls, so repeated
        // calls add more column assignments.
        if (this.setClause == null) {
            this.setClause = new ConditionQueryBuilder<>(modelClass);
        }
        this.setClause.addConditions(conditions);
        return this;
    }

    public ConditionalUpdateMigration<ModelClass> andFlagSet(@NonNull String flagName, int
            flagValue) {
        this.flags.andFlagSet(flagName, flagValue);
        return this;
    }
}
