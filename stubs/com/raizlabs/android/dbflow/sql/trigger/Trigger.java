// Stands in for DBFlow 2.x: CREATE TRIGGER IF NOT EXISTS `name` AFTER DELETE ON `table` BEGIN statements; END, created
// on the table's database by enable().
package com.raizlabs.android.dbflow.sql.trigger;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.Query;

public class Trigger {

    private final String name;

    private String time = "";

    private Trigger(String name) {
        this.name = name;
    }

    public static Trigger create(String name) {
        return new Trigger(name);
    }

    public Trigger after() {
        time = "AFTER";
        return this;
    }

    public <T> TriggerMethod<T> delete(Class<T> table) {
        return new TriggerMethod<>(this, "DELETE", table);
    }

    public static class TriggerMethod<T> {

        private final Trigger trigger;

        private final String method;

        private final Class<T> table;

        TriggerMethod(Trigger trigger, String method, Class<T> table) {
            this.trigger = trigger;
            this.method = method;
            this.table = table;
        }

        public CompletedTrigger<T> begin(Query statements) {
            return new CompletedTrigger<>(this, statements);
        }
    }

    public static class CompletedTrigger<T> implements Query {

        private final TriggerMethod<T> method;

        private final Query statements;

        CompletedTrigger(TriggerMethod<T> method, Query statements) {
            this.method = method;
            this.statements = statements;
        }

        @Override
        public String getQuery() {
            return "CREATE TRIGGER IF NOT EXISTS `" + method.trigger.name + "` " + method.trigger.time + " " + method.method
                    + " ON `" + FlowManager.getTableName(method.table) + "`\nBEGIN\n" + statements.getQuery() + ";\nEND";
        }

        public void enable() {
            FlowManager.getDatabaseForTable(method.table).getWritableDatabase().execSQL(getQuery());
        }
    }
}
