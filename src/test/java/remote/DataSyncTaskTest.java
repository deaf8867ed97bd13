/*
 * Runs DataSyncTask.sync against the ApiServerRule server. A first sync fills the show, broadcast,
 * topic and explore stores and stores the livestream URL. A repeated sync sends no request. A sync
 * with the server stopped fails with the noRadioList message.
 */
package remote;

import android.content.Context;

import apiserver.ApiServerRule;
import app.data.BroadcastDao;
import app.data.ExploreDao;
import app.data.SettingDao;
import app.data.ShowDao;
import app.data.TopicRepository;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.service.CpmDataService;
import com.wbez.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTaskTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits through ApiServerRule.await until onComplete or onError has stored a value, then
     * returns "complete" or the Throwable, so each test compares a single result.
     */
    private Object sync() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        new DataSyncTask(context).sync(CpmDataService.getApiRetrofit(), new DataSyncTask.SyncListener() {
            @Override
            public void onComplete() {
                result.set("complete");
            }

            @Override
            public void onError(Throwable throwable) {
                result.set(throwable);
            }
        });
        ApiServerRule.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void syncFillsSectionsAndSetsFlags() throws Exception {
        assertEquals("complete", sync());

        SettingDao settings = new SettingDao(context);
        ApiServerRule.await(() -> settings.getBoolean("LOAD_CMS_SHOWS") && settings.getBoolean("LOAD_SCHED")
                && settings.getBoolean("LOAD_TOPICS") && settings.getBoolean("LOAD_EXPLORE"));
        assertEquals(3, new ShowDao(context).getAllShows().size());
        assertEquals(6, new BroadcastDao(context).getRecent(false).size());
        assertNotNull(new TopicRepository(context).findTopic("topic-0002"));
        assertEquals(4, new ExploreDao(context).getByType(null).size());
        // The expected URL is built from the running server's own address, so the check holds
        // whatever address the server got.
        assertEquals(server.get().getUrl() + "/audio/live.wav", CpmSettings.getStoredValue(context, "urlLivestreamV2"));
    }

    @Test
    public void secondSyncWithinThreeDaysFetchesNothing() throws Exception {
        sync();
        // The request count after the first sync is the baseline. An equal count after the second
        // sync shows that it sent nothing yet still reported completion.
        int requests = server.get().getRequestCount();

        assertEquals("complete", sync());
        assertEquals(requests, server.get().getRequestCount());
    }

    @Test
    public void failedSettingsWithoutStoredStreamEndsInError() throws Exception {
        // With the server stopped before any sync, the settings request fails and no stream has
        // been stored, so the listener gets an error carrying the noRadioList string.
        server.get().shutdown();

        Object result = sync();

        assertTrue(result instanceof Throwable);
        assertEquals(context.getString(R.string.noRadioList), ((Throwable) result).getMessage());
    }
}
