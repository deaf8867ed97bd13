/*
 * Robolectric tests of the play button of PledgeFreeStreamPresenter. A shared PresenterContext
 * collects subscriptions in a composite that tearDown unsubscribes. pressPlay builds a card
 * through PlaybackControllerTest.card, binds the presenter to the play and busy views, sets the
 * data and clicks play. For a non-member, the account launcher must emit -1 and then 0, and the
 * test server must see one request. For a member, with stream URLs set and a regular broadcast on
 * air, the player must end up on the pledge-free URL.
 */
package app.media;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.FrameLayout;

import apiserver.ApiServerRule;
import app.loaders.SubscriptionManager;
import app.model.PlaybackController;
import app.model.PlaybackControllerTest;

import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.PledgeFreeStream;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.wbez.app.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import static apiserver.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PledgeFreeStreamPresenterTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final PresenterContext presenterContext = new PresenterContext() {
        @Override
        public void addSubscription(Subscription subscription) {
            subscriptions.add(subscription);
        }
    };

    @After
    public void tearDown() {
        subscriptions.unsubscribe();
    }

    @Test
    public void playOfANonMemberIsRefusedAndOpensTheLogin() throws Exception {
        // The launcher is reset before the subscription is made, so the recorded actions start
        // from a known state; the assertion expects -1 and then 0.
        new AccountActivityLauncher(context).reset();
        final List<Integer> actions = new ArrayList<>();
        subscriptions.add(new AccountActivityLauncher(context).accountActions().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer action) {
                actions.add(action);
            }
        }));
        pressPlay();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once at least two actions have arrived, and then exactly [-1, 0]
                // must have been recorded.
                return actions.size() > 1;
            }
        });

        assertEquals(Arrays.asList(-1, 0), actions);
        // A refused play must reach the test server exactly once.
        assertEquals(1, server.get().getRequestCount());
    }

    @Test
    public void aMemberHearsThePledgeFreeStreamWhileARegularBroadcastIsOnAir() throws Exception {
        // commit writes the preferences synchronously, unlike apply, so both URLs are stored
        // before the presenter reads them.
        context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).edit()
                .putString("urlPledgeFreeStream", server.get().getUrl() + "/audio/pledgefree.wav")
                .putString("urlLivestreamV2", server.get().getUrl() + "/audio/live.wav")
                .commit();
        // A regular broadcast on air means both the live and the pledge-free URL are available,
        // and the assertion checks that the pledge-free one is used.
        PlaybackControllerTest.liveBroadcast(context, "bc-on-air", "City Desk");
        // bindService calls for MediaPlayerService receive the binder of a real service created
        // here.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(new ComponentName(context, MediaPlayerService.class),
                Robolectric.buildService(MediaPlayerService.class).create().get().onBind(null));
        // The account is set up as a member both on the test server and in the local manager.
        server.get().addMember("listener-42");
        new SubscriptionManager(context).saveAccount("listener-42");

        pressPlay();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlaybackController.getInstance().getPlayerState().getPlayable() != null;
            }
        });
        assertEquals(server.get().getUrl() + "/audio/pledgefree.wav",
                PlaybackController.getInstance().getPlayerState().getPlayable().getPlaybackUri());
        // PlaybackController is reached through getInstance, so the player is closed here to keep
        // its state out of other tests.
        PlaybackController.getInstance().closePlayer();
    }

    private void pressPlay() {
        FrameLayout card = PlaybackControllerTest.card(context, R.id.pfs_play_button, R.id.pfs_busy);
        new PledgeFreeStreamPresenter(presenterContext, "Pledge Free Stream", context)
                .bindPlayer(card, R.id.pfs_play_button, R.id.pfs_busy)
                .setData(new PledgeFreeStream(), 8, false);
        // The click is fired only after bindPlayer and setData have been called on the presenter.
        card.findViewById(R.id.pfs_play_button).performClick();
    }
}
