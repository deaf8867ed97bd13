/*
 * Sets up SQLite AFTER DELETE triggers that remove dependent rows when a parent row is deleted,
 * and renames the database file to its .db name. Each trigger matches child rows to the deleted
 * row through OLD, using conditions built by cleanupCondition. When one trigger needs more than
 * one statement, beginStatements joins their SQL into a single body. createTriggers only creates
 * and enables the triggers. migrateDatabaseFile touches only the file system.
 */
package app.db;

import android.content.Context;

import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.database.model.RelationModel;
import com.raizlabs.android.dbflow.sql.Query;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;
import com.raizlabs.android.dbflow.sql.trigger.Trigger;
import com.raizlabs.android.dbflow.structure.Model;

import java.io.File;
import java.util.Locale;

public class DatabaseTriggers {
    /**
     * Gives a condition such as `showGuid` = OLD.`guid`, which compares a child column with the
     * deleted row's column inside the trigger body.
     */
    private static String cleanupCondition(String columnName, String relationColumnName) {
        return String.format(Locale.US, "`%s` = OLD.`%s`", columnName, relationColumnName);
    }

    private static StringQuery beginStatements(Class<? extends Model> table, Query... queries) {
        StringBuilder query = new StringBuilder();
        for (Query q : queries) {
            // The separator goes only between statements, so two queries give "A; B" with no
            // trailing semicolon, and no queries give an empty string.
            if (query.length() > 0) {
                query.append("; ");
            }
            query.append(q.getQuery());
        }
        // The joined text becomes the body of a single BEGIN block.
        return new StringQuery<>(table, query.toString());
    }

    public static void createTriggers() {
        Trigger.create("broadcast_cleanup_delete")
                .after()
                .delete(CpmBroadcast.class)
                .begin(new Delete()
                        .from(CpmBroadcastSegment.class)
                        .where(cleanupCondition("broadcastGuid", "guid")))
                .enable();
        // Deleting a show deletes its stories, and in SQLite those deletes fire
        // story_cleanup_delete for each story in turn.
        Trigger.create("show_cleanup_delete")
                .after()
                .delete(CpmShow.class)
                .begin(new Delete()
                        .from(CpmStory.class)
                        .where(cleanupCondition("showGuid", "guid")))
                .enable();
        // A story has both relation rows and download rows, so two deletes share one trigger body.
        Trigger.create("story_cleanup_delete")
                .after()
                .delete(CpmStory.class)
                .begin(beginStatements(CpmStory.class,
                        new Delete()
                                .from(RelationModel.class)
                                .where(cleanupCondition("storyGuidId", "storyGuid")),
                        new Delete()
                                .from(Download.class)
                                .where(cleanupCondition("storyGuid", "storyGuid"))
                ))
                .enable();
        // Playlists and topics share RelationModel, and each matches relationGuid against its own
        // guid column.
        Trigger.create("playlist_cleanup_delete")
                .after()
                .delete(CpmPlaylist.class)
                .begin(new Delete()
                        .from(RelationModel.class)
                        .where(cleanupCondition("relationGuid", "playlistGuid")))
                .enable();
        Trigger.create("topic_cleanup_delete")
                .after()
                .delete(CpmTopic.class)
                .begin(new Delete()
                        .from(RelationModel.class)
                        .where(cleanupCondition("relationGuid", "topicGuid")))
                .enable();
    }

    // renames a database file without extension to its ".db" name
    public static boolean migrateDatabaseFile(Context context) {
        // getDatabasePath resolves the old extensionless name inside the app's database directory.
        File dbFile = context.getDatabasePath("databaseV2d");
        if (dbFile.exists()) {
            // Returns renameTo's result, so false means the file is still under its old name.
            return dbFile.renameTo(new File(dbFile.getParentFile(), "databaseV2d.db"));
        }
        // If the old file is absent, there is nothing to migrate, which counts as success, so
        // later calls keep returning true.
        return true;
    }
}
