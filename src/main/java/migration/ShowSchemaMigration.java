/*
 * Upgrades the schema by adding columns to the download, show, story and topic tables in
 * preMigrate, which the CpmMigration base runs before postMigrate fills them. postMigrate clears
 * the stored LAST_UPDATE value, stamps favoritedTime on shows and topics whose flags match, and
 * converts each story's published text into publishDate.
 */
package migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import api.converter.DateConverter;

import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.Download;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.UpdateTableMigration;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class ShowSchemaMigration extends CpmMigration {
    @Override
    protected void preMigrate(SQLiteDatabase database) {
        //Add new columns to the existing tables
        new AlterTableMigration<>(Download.class).addColumn(Long.class, "systemId").migrate(database);
        new AlterTableMigration<>(CpmShow.class).addColumn(Long.class, "favoritedTime").migrate(database);
        new AlterTableMigration<>(CpmStory.class).addColumn(String.class, "displayTeaser").addColumn(String.class,
                "downloadFile").addColumn(Long.class, "publishDate").addColumn(Long.class, "lastPlayDate").migrate(
                        database);
        new AlterTableMigration<>(CpmTopic.class).addColumn(long.class, "favoritedTime").migrate(database);
    }

    @Override
    protected void postMigrate(SQLiteDatabase database) {
        // The time is read once, so every show and topic stamped in this run gets the same
        // favoritedTime.
        long rightNow = System.currentTimeMillis();

        //Clear the stored LAST_UPDATE value
        new UpdateTableMigration<>(CpmKeyValue.class).set(Condition.column("value").eq("")).where(Condition.column("keyValue")
                .is("LAST_UPDATE")).migrate(database);

        //Set the favorited time on shows whose flags match
        new ConditionalUpdateMigration<>(CpmShow.class).setConditions(Condition.column("favoritedTime").eq
                (rightNow)).andFlagSet("flags",
                2).migrate(database);

        //Set the favorited time on topics whose flags match
        new ConditionalUpdateMigration<>(CpmTopic.class).setConditions(Condition.column("favoritedTime").eq
                (rightNow)).andFlagSet("flags",
                1).migrate(database);

        //The published date is stored as a String in older rows
        //Parse each one and store it as milliseconds in publishDate
        //Rows whose published value fails to parse keep the new field unset
        Cursor storiesCursor = database.rawQuery(new Select().from(CpmStory.class).where(Condition.column("published")
                .isNotNull()).getQuery(), null);
        // The cursor is checked for null before the loop, and the finally block closes it even
        // when an update throws.
        if (storiesCursor != null) {
            try {
                // One DateFormat from DateConverter is reused for every row.
                DateFormat dateFormat = new DateConverter().getDateFormat();
                while (storiesCursor.moveToNext()) {
                    String storyGuid = storiesCursor.getString(storiesCursor.getColumnIndex("storyGuid"));
                    // The query selects only rows with a non-null published value, so each
                    // dateValue handed to parse is a real string.
                    String dateValue = storiesCursor.getString(storiesCursor.getColumnIndex("published"));
                    try {
                        Date date = dateFormat.parse(dateValue);
                        // Each parsed row gets its own UPDATE, keyed by storyGuid.
                        new UpdateTableMigration<>(CpmStory.class).set(Condition.column
                                ("publishDate").eq(date))
                                .where(Condition.column("storyGuid").is(storyGuid)).migrate(database);
                    } catch (ParseException ignored) {
                    }
                }
            } finally {
                storiesCursor.close();
            }
        }
    }
}
