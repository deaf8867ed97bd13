/*
 * Tests CpmDataService against the local API served by ApiServerRule. One test submits a shows
 * loader through the service binder and waits for the matching local broadcast. The other two
 * replace RxJava's computation scheduler with a TestScheduler through RxJavaHooks, so the
 * service's periodic refresh runs only when virtual time is advanced. The hooks are reset after
 * every test so the fake clock does not leak into later ones. Failure is simulated by shutting the
 * server down and counting the service's log lines.
 */
package com.bratetix.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import apiserver.ApiServerRule;
import app.data.ShowDao;
import app.data.StoryRepository;
import app.loader.LoaderType;
import app.loaders.ShowListLoader;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CpmDataServiceTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetHooks() {
        // Without this reset, every later computation-scheduler task would keep going to the
        // TestScheduler of a finished test.
        RxJavaHooks.reset();
    }

    @Test
    public void submittedLoaderSavesAndNotifiesItsListeners() throws Exception {
        CpmDataService service = Robolectric.setupService(CpmDataService.class);
        CpmDataService.ServiceBinder binder = (CpmDataService.ServiceBinder) service.onBind(new Intent(context, CpmDataService.class));
        final AtomicBoolean updated = new AtomicBoolean();
        IntentFilter filter = new IntentFilter("ACTION_UPDATE_LOADER");
        // The filter is narrowed to ACTION_UPDATE_LOADER broadcasts that carry the SHOWS loader's
        // name as a category.
        filter.addCategory(LoaderType.SHOWS.getLoaderName());
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.set(true);
            }
        }, filter);

        assertTrue(binder.submitRequest(new ShowListLoader(context, LoaderType.SHOWS)));
        // A second SHOWS loader submitted while the first is still pending is expected to be
        // refused.
        assertFalse(binder.submitRequest(new ShowListLoader(context, LoaderType.SHOWS)));
        ApiServerRule.await(updated::get);

        // show-0002 is expected in the database once the update broadcast has arrived.
        assertTrue(new ShowDao(context).findShow("show-0002") != null);
    }

    @Test
    public void periodicRefreshMarksNewStoriesOfFollowedShow() throws Exception {
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        final AtomicBoolean loaded = new AtomicBoolean();
        // The shows are loaded directly with the service's Retrofit instance, without starting the
        // service, so show-0002 exists before it is marked.
        new ShowListLoader(context, LoaderType.SHOWS).load(CpmDataService.getApiRetrofit())
                .subscribe(shows -> loaded.set(true));
        ApiServerRule.await(loaded::get);
        CpmShow show = new ShowDao(context).findShow("show-0002");
        show.updateFlag(true, 2);
        // favoritedTime is set 12 hours back, in epoch milliseconds.
        show.favoritedTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(12);
        final AtomicBoolean saved = new AtomicBoolean();
        new ShowDao(context).saveShow(show, result -> saved.set(true));
        ApiServerRule.await(saved::get);

        // The service starts only after the marked show is saved, so its first refresh round sees
        // the show with flag value 2.
        Robolectric.setupService(CpmDataService.class);
        // Advancing the TestScheduler by 120 virtual seconds runs whatever the service scheduled
        // on the computation scheduler within that time.
        clock.advanceTimeBy(120, TimeUnit.SECONDS);

        StoryRepository stories = new StoryRepository(context);
        ApiServerRule.await(() -> {
            CpmStory newer = stories.findStory("story-0001");
            CpmStory older = stories.findStory("story-0002");
            // Waits until both stories exist and neither has flag value 512 set.
            return newer != null && older != null && !newer.isFlagSet(512) && !older.isFlagSet(512);
        });
        // Only the story the test calls newer is expected to carry the bits of 48.
        assertTrue(stories.findStory("story-0001").isFlagSet(48));
        assertFalse(stories.findStory("story-0002").isFlagSet(48));
    }

    @Test
    public void periodicRefreshSyncsAgainAfterARoundFails() throws Exception {
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        CpmShow show = new CpmShow("show-0002");
        show.title = "City Desk";
        show.titleLetter = "C";
        show.updateFlag(true, 2);
        final AtomicBoolean saved = new AtomicBoolean();
        new ShowDao(context).saveShow(show, result -> saved.set(true));
        ApiServerRule.await(saved::get);
        // The server is stopped before the service starts, so the first refresh round fails.
        server.get().shutdown();

        Robolectric.setupService(CpmDataService.class);
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        // Each refresh round that fails is expected to log exactly once under the CpmDataService
        // tag: one line after 120 seconds, and a second after two more virtual hours.
        ApiServerRule.await(() -> ShadowLog.getLogsForTag("CpmDataService").size() == 1);
        clock.advanceTimeBy(2, TimeUnit.HOURS);
        ApiServerRule.await(() -> ShadowLog.getLogsForTag("CpmDataService").size() == 2);
    }
}
