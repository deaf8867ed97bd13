/*
 * Declares the DBFlow database by name and version. It registers one model adapter per stored
 * class, plus the migration run when an older file is upgraded to version 2. StoryRepository opens
 * this same database by the name databaseV2d for raw SQL, so the name passed here and the name
 * used there must match.
 */
package app.db;

import android.content.Context;

import com.bratetix.player.database.model.CacheAdapter;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastAdapter;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmBroadcastSegmentAdapter;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.database.model.DownloadAdapter;
import com.bratetix.player.database.model.ExploreAdapter;
import com.bratetix.player.database.model.OnDemandItem;
import com.bratetix.player.database.model.OnDemandItemAdapter;
import com.bratetix.player.database.model.PlaylistAdapter;
import com.bratetix.player.database.model.RelationAdapter;
import com.bratetix.player.database.model.RelationModel;
import com.bratetix.player.database.model.ShowAdapter;
import com.bratetix.player.database.model.StoryAdapter;
import com.bratetix.player.database.model.TopicAdapter;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;

import migration.ShowSchemaMigration;

/**
 * The app's database, file databaseV2d.db: every table with its adapter, and the schema migration from version 1.
 */
public class CpmDatabase extends BaseDatabaseDefinition {

    public CpmDatabase(Context context) {
        // Under DBFlow, a schema change raises this version, with a migration registered under the
        // new number.
        super(context, "databaseV2d", 2);
        addAdapter(CpmKeyValue.class, new CacheAdapter());
        addAdapter(CpmBroadcast.class, new CpmBroadcastAdapter());
        addAdapter(CpmBroadcastSegment.class, new CpmBroadcastSegmentAdapter());
        // This DownloadAdapter is the database model adapter from the model package, not the list
        // adapter of the same name in package adapter.
        addAdapter(Download.class, new DownloadAdapter());
        addAdapter(CpmExplore.class, new ExploreAdapter());
        addAdapter(CpmPlaylist.class, new PlaylistAdapter());
        addAdapter(RelationModel.class, new RelationAdapter());
        addAdapter(CpmShow.class, new ShowAdapter());
        addAdapter(CpmStory.class, new StoryAdapter());
        addAdapter(CpmTopic.class, new TopicAdapter());
        addAdapter(OnDemandItem.class, new OnDemandItemAdapter());
        // Keyed by version 2, the same number passed to super above.
        addMigration(2, new ShowSchemaMigration());
    }
}
