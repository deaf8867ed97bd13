/*
 * Drives app start and the home screen against the server supplied by ApiServerRule. The tests
 * cover the home broadcasts, newsletter gating, sync and offline dialogs, deep links, bottom
 * navigation and its state across recreation, login, and a timed refresh banner. Deep links are
 * made by the app's own share code and fed back into SplashActivity, so the link format and its
 * parsing are tested as a pair. One test swaps RxJava's computation scheduler for a TestScheduler,
 * so resetHooks clears the hooks after every test. assertShown checks that exactly one of five
 * page views is visible.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import apiserver.ApiServerRule;
import app.adapter.BroadcastAdapter;
import app.data.ShowDao;
import app.image.AppPreferences;
import app.loaders.SubscriptionManager;
import app.media.AccountActivityLauncher;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.service.CpmDataService;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.wbez.app.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The rule gives each test its own server; failedFirstSyncShowsTheErrorDialog shuts it down to
     * force a sync failure.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetHooks() {
        // Without this reset, the TestScheduler installed by the banner test would stay as the
        // computation scheduler for the tests that follow.
        RxJavaHooks.reset();
    }

    @Test
    public void launchShowsTheDaysBroadcastsOnHome() throws Exception {
        final MainActivity home = AppRun.home();
        // The test first waits for a broadcast title to reach the screen. It then checks the
        // adapter, where a non-negative position means bc-0005 is present.
        AppRun.runUntil(() -> AppRun.texts(home.getWindow().getDecorView()).contains("Lakeside Morning"));

        RecyclerView shows = (RecyclerView) home.findViewById(R.id.showPickerList);
        assertTrue(((BroadcastAdapter) shows.getAdapter()).findPositionById("bc-0005") >= 0);
    }

    @Test
    public void launchOpensTheNewsletterFormUntilSignedUp() throws Exception {
        // The first launch forwards to NewsletterActivity. Once signedUpNewsletter is true, the
        // same launcher intent must forward to MainActivity instead.
        Intent form = AppRun.nextScreen(AppRun.start(AppRun.launcherIntent()));
        assertEquals(NewsletterActivity.class.getName(), form.getComponent().getClassName());
        // apply() updates the in-memory preferences at once, so the next launch already sees the
        // flag.
        AppPreferences.getPreferences(context).edit().putBoolean("signedUpNewsletter", true).apply();
        Intent home = AppRun.nextScreen(AppRun.start(AppRun.launcherIntent()));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void failedFirstSyncShowsTheErrorDialog() throws Exception {
        // With the server down, the first sync fails and the networkError dialog appears; its
        // neutral button must then finish the splash screen.
        server.get().shutdown();
        Activity splash = AppRun.start(AppRun.launcherIntent());
        AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.networkError), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.runUntil(splash::isFinishing);
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // Each case shares an item, then opens the resulting link. The guid must arrive in the
        // named extra of the expected screen.
        assertOpens(link("Lakeside Morning", "story-0003", null, ShareUtils.ShareType.STORY), StoryActivity.class, "storyGuid", "story-0003");
        assertOpens(link(null, "city-desk", null, ShareUtils.ShareType.SHOW), ShowActivity.class, "selectedShow", "city-desk");
        assertOpens(link(null, "weekend-listening", null, ShareUtils.ShareType.PLAYLIST), PlaylistActivity.class, "playlistGuid", "weekend-listening");
        assertOpens(link(null, "arts", null, ShareUtils.ShareType.TOPIC), TopicActivity.class, "topicGuid", "arts");
        // A broadcast link with a segment first reaches MainActivity with selectedBroadcast.
        // Starting that intent must then forward to StoryActivity carrying the segment guid.
        Intent replayer = assertOpens(link(null, "bc-0003", "seg-0001", ShareUtils.ShareType.BROADCAST), MainActivity.class, "selectedBroadcast", "bc-0003");

        Intent broadcast = AppRun.nextScreen(AppRun.start(replayer));
        assertEquals(StoryActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("seg-0001", broadcast.getStringExtra("broadcastSegmentGuid"));
    }

    @Test
    public void bottomNavigationSwitchesPages() throws Exception {
        MainActivity home = AppRun.home();
        BottomNavigationView navigation = (BottomNavigationView) home.findViewById(R.id.navigation);

        // After each selection only the matching page may be visible; see assertShown.
        navigation.setSelectedItemId(R.id.navigation_shows);
        assertShown(home, R.id.ShowListFragment);
        navigation.setSelectedItemId(R.id.navigation_you);
        assertShown(home, R.id.You);
        navigation.setSelectedItemId(R.id.navigation_donate);
        assertShown(home, R.id.Donate);
        WebView donate = (WebView) home.findViewById(R.id.Donate);
        // The donate page must load a URL that begins with the stored urlDonatePage setting.
        assertTrue(shadowOf(donate).getLastLoadedUrl().startsWith(CpmSettings.getStoredValue(home, "urlDonatePage")));
        navigation.setSelectedItemId(R.id.navigation_radio);
        assertShown(home, R.id.MainDisplay);
    }

    @Test
    public void showsPageAndItsTabStaySelectedWhenHomeIsRecreated() throws Exception {
        AppRun.home();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) home.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_shows);

        // recreate() runs the activity through saving and restoring its state. Both the shows page
        // and its selected navigation item must survive that.
        home.recreate();
        assertShown(home.get(), R.id.ShowListFragment);
        assertEquals(R.id.navigation_shows, ((BottomNavigationView) home.get().findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void donatePageLinkThatNoAppOpensKeepsThePage() throws Exception {
        MainActivity home = AppRun.home();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_donate);
        WebView donate = (WebView) home.findViewById(R.id.Donate);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves a started intent. That is the case this link triggers.
        shadowOf(home.getApplication()).checkActivities(true);
        // The client must consume the unresolvable link and return true, and the home screen must
        // not finish.
        assertTrue(shadowOf(donate).getWebViewClient().shouldOverrideUrlLoading(donate, "unknownapp://pay"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeButtonsOpenScheduleNewsletterAndPrivacyPage() throws Exception {
        MainActivity home = AppRun.home();

        home.findViewById(R.id.schedule_btn).performClick();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.newsletter_btn).performClick();
        assertEquals(NewsletterWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.privacyPolicy).performClick();
        // The privacy button opens an intent whose data is exactly the stored urlPrivacy setting.
        assertEquals(CpmSettings.getStoredValue(home, "urlPrivacy"), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineAtLaunchShowsTheOfflineDialog() throws Exception {
        // Clearing the active network before home starts makes the offline check run at launch, so
        // the offlineCheckNoDownloads message is shown.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppRun.home();
        AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context.getString(R.string.offlineCheckNoDownloads),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void losingTheConnectionShowsTheOfflineDialogOnTheScreenInFront() throws Exception {
        AppRun.home();
        // This precondition proves the dialog below comes from losing the connection and not from
        // the launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The shadow only changes what ConnectivityManager reports, so the test sends
        // CONNECTIVITY_ACTION itself to announce the change.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(context.getString(R.string.offlineCheckNoDownloads),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void accountActionOpensTheLoginPageUntilTheSiteReturnsTheMember() throws Exception {
        final MainActivity home = AppRun.home();
        new AccountActivityLauncher(home).launch();
        AppRun.runUntil(() -> home.getFragmentManager().findFragmentByTag("LoginFragment") != null);

        Fragment login = home.getFragmentManager().findFragmentByTag("LoginFragment");
        WebView page = (WebView) login.getView();
        String loginUrl = CpmSettings.getStoredValue(home, "urlLoginPage");
        assertEquals(loginUrl, shadowOf(page).getLastLoadedUrl());

        // A redirect to the login URL plus "/done?euid=member-1" must close LoginFragment and
        // leave the subscription manager with an account.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, loginUrl + "/done?euid=member-1");
        AppRun.runUntil(() -> home.getFragmentManager().findFragmentByTag("LoginFragment") == null);
        assertTrue(new SubscriptionManager(home).hasAccount());
    }

    @Test
    public void bannerFromTheRefreshShowsOnTheScreenInFront() throws Exception {
        final MainActivity home = AppRun.home();
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets the test clock, so timed work only
        // runs when the test advances it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        CpmShow show = new ShowDao(home).findShow("show-0002");
        show.updateFlag(true, 2);
        // Before the refresh, show-0002 is flagged, marked favorited 12 hours ago, and saved. The
        // test waits for the save callback before going on.
        show.favoritedTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(12);
        AtomicBoolean saved = new AtomicBoolean();
        new ShowDao(home).saveShow(show, result -> saved.set(true));
        AppRun.runUntil(saved::get);
        // This deletes story-0001 straight from the databaseV2d Stories table. The banner below is
        // then expected to report exactly one added item.
        FlowManager.getDatabase("databaseV2d").getWritableDatabase().delete("Stories", "storyGuid = ?", new String[]{"story-0001"});

        Robolectric.setupService(CpmDataService.class);
        // After CpmDataService is set up, advancing the test clock 120 seconds releases the work
        // that was waiting on the computation scheduler.
        clock.advanceTimeBy(120, TimeUnit.SECONDS);
        final TextView banner = (TextView) home.findViewById(R.id.notification_text);
        // getQuantityString(id, 1, 1) picks the plural form for a count of one and formats that
        // count into it.
        AppRun.runUntil(() -> banner.isShown() && banner.getText().toString().equals(
                home.getResources().getQuantityString(R.plurals.itemsAddedToPlaylist, 1, 1)));
    }

    /**
     * Points an ACTION_VIEW intent for the link at SplashActivity and checks where the splash
     * screen forwards it. The forwarded intent is returned, so a caller can start it as a further
     * step.
     */
    private Intent assertOpens(String link, Class<? extends Activity> screen, String extra, String value) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(context, SplashActivity.class);
        Intent next = AppRun.nextScreen(AppRun.start(view));
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
        return next;
    }

    private String link(String parentTitle, String guid, String segmentGuid, ShareUtils.ShareType type) {
        // share() starts a chooser, which the shadow application records. Its EXTRA_INTENT holds
        // the send intent with the share text.
        ShareUtils.share("title", parentTitle, guid, segmentGuid, type, context);
        Intent send = shadowOf((android.app.Application) context).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as the text after the last space; for example, "Listen now: abc" gives
        // "abc". Text without a space is returned whole, because lastIndexOf gives -1.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    /**
     * Each of the five page views must be visible if and only if its id equals page. An id outside
     * this list would leave every page expected hidden.
     */
    private static void assertShown(Activity activity, int page) {
        for (int id : new int[]{R.id.MainDisplay, R.id.Explore, R.id.You, R.id.Donate, R.id.ShowListFragment}) {
            assertEquals(id == page, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
