/*
 * Home screen that holds several pages (radio, explore, you, donate and the A–Z show list) in one
 * layout and shows exactly one at a time by toggling visibility in showPage. Bottom navigation
 * clicks and other screens' NavigationListener calls both go through onNavigate, which either
 * switches pages, opens another activity, or drives the top bar, replayer and login overlay.
 * Time-change and connectivity receivers are registered in onCreate and removed in onDestroy,
 * while the account-action subscription lives from each onResume to the next onPause. The visible
 * page id is saved and restored together with the matching bottom navigation item. Back closes an
 * open show fragment, then the login overlay, and only then stops an idle player service and
 * leaves.
 */
package com.bratetix.player.activity;

import app.adapter.HeaderFooterAdapter;

import app.image.NetworkUtils;
import image.NavigationBarHelper;

import app.media.AccountActivityLauncher;

import app.model.PlaybackController;

import playback.tracking.AnalyticsTracker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.common.AccountHelper;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.fragment.DonateFragment;
import com.bratetix.player.fragment.LoginFragment;
import com.bratetix.player.fragment.ReplayerFragment;
import com.bratetix.player.fragment.ShowListFragment;
import com.bratetix.player.fragment.TopBarFragment;
import com.bratetix.player.receiver.NetworkChangeReceiver;
import com.bratetix.player.receiver.SignalReceiver;
import com.bratetix.player.view.MediaBarRelativeLayout;
import com.wbez.app.R;

import java.lang.ref.WeakReference;

public class MainActivity extends BasePlayerActivity implements HeaderFooterAdapter.ItemClickListener<CpmShow>, BasePlayerActivity.NavigationListener {
    /**
     * Static and shared by all instances; the static block fills it with the time tick, time zone
     * change and time set actions for SignalReceiver.
     */
    private static IntentFilter intentFilter = new IntentFilter();
    /**
     * The first resume does not track the screen because showPage in onCreate has already tracked
     * it; later resumes do.
     */
    private boolean firstResume = true;
    /**
     * Replaced on every onResume and unsubscribed in onPause.
     */
    private Subscription subscription;
    /**
     * Held weakly, so getTopBarFragment may return null and callers check for that.
     */
    private WeakReference<TopBarFragment> topBarRef;
    private BottomNavigationView navigationView;

    static {
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_SET");
    }

    /**
     * Maps each bottom tab to a NavigationAction: radio goes to the main display and shows goes to
     * the A–Z list; returning true marks the tapped item as selected.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_radio:
                    onNavigate(null, NavigationAction.SHOW_SHOWS, null);
                    break;
                case R.id.navigation_shows:
                    onNavigate(null, NavigationAction.SHOW_SHOWS_AZ, null);
                    break;
                case R.id.navigation_you:
                    onNavigate(null, NavigationAction.SHOW_YOU, null);
                    break;
                case R.id.navigation_donate:
                    onNavigate(null, NavigationAction.SHOW_DONATE, null);
                    break;
            }
            return true;
        }
    };
    private SignalReceiver signalReceiver;
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Empty or null broadcast values are left out of the intent instead of being stored as empty
     * extras.
     */
    public static void startMain(Activity activity, @Nullable String selectedBroadcast, @Nullable String selectedBroadcastSegment) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (!TextUtils.isEmpty(selectedBroadcast))
            intent.putExtra("selectedBroadcast", selectedBroadcast);
        if (!TextUtils.isEmpty(selectedBroadcastSegment))
            intent.putExtra("selectedBroadcastSegment", selectedBroadcastSegment);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_main);
        // Starts on the main display, which also refreshes the replayer and tracks the Radio
        // screen.
        showPage(R.id.MainDisplay);
        navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(navigationListener);
        NavigationBarHelper.configure(navigationView);
        MediaBarRelativeLayout mediaBarRelativeLayout = (MediaBarRelativeLayout) findViewById(R.id.mediaBarRelativeLayout);
        // keep the player view above the bottom navigation bar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaBarRelativeLayout.getPlayerView().getLayoutParams();
        lp.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.navbar_height));

        View mainView = findViewById(R.id.MainDisplay);
        setupPrivacyPolicyHelp(mainView);
        View privacyPolicy = mainView.findViewById(R.id.privacyPolicyLayout);
        privacyPolicy.setBackgroundColor(ContextCompat.getColor(this, R.color.background_explore));

        ShowListFragment listFrag = findFragment(R.id.ShowListFragment);
        // The show list gets this activity as its click listener, so a show tap lands in
        // onItemClick.
        listFrag.setAllowSingleColumn(false);
        listFrag.setSelectionListener(this);
        this.topBarRef = new WeakReference<>((TopBarFragment) findFragment(R.id.topBarFragment));
        // When offline at launch, the app is marked disconnected and the offline dialog is shown
        // through forceShow rather than the usual show path.
        if (!NetworkUtils.isNetworkConnected(this)) {
            CPMApplication.getInstance().setConnected(false);
            new NetworkChangeReceiver.OfflineDialog() {
                @Override
                public void show(BasePlayerActivity context, DialogInterface.OnClickListener listener) {
                    super.forceShow(context, listener);
                }
            }.show(this, null);
        }
        // Both receivers stay registered until onDestroy, which unregisters them.
        this.signalReceiver = new SignalReceiver();
        registerReceiver(this.signalReceiver, intentFilter);
        this.networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(this.networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Static so any screen with the same links can reuse it; each link opens the stored URL in a
     * viewer, does nothing when the setting is empty, and only logs if no app can handle it.
     */
    public static void setupPrivacyPolicyHelp(View mainView) {
        mainView.findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = CpmSettings.getStoredValue(v.getContext(), "urlPrivacy");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        v.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.d("CPM", "Privacy Policy error " + e.getMessage());
                    }
                }
            }
        });
        mainView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = CpmSettings.getStoredValue(v.getContext(), "urlHelp");
                if (!TextUtils.isEmpty(url)) {
                    try {
                        v.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.d("CPM", "Help Link error " + e.getMessage());
                    }
                }
            }
        });
        ((TextView) mainView.findViewById(R.id.version)).setText(mainView.getContext().getString(R.string.copyright, "8.0.0"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeAccount();
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            trackCurrentScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops account actions while paused; onResume subscribes again with a fresh launcher.
        if (!this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover an onCreate that returned early after isFinishing, before any
        // receiver was registered.
        if (this.signalReceiver != null) {
            unregisterReceiver(this.signalReceiver);
        }
        if (this.networkChangeReceiver != null) {
            unregisterReceiver(this.networkChangeReceiver);
        }
        super.onDestroy();
    }

    private void subscribeAccount() {
        // Account actions are observed on the io scheduler and delivered on the main thread: 0
        // shows the login overlay, 1 opens the account screen, 2 opens the account prompt, and any
        // other value is ignored.
        this.subscription = new AccountActivityLauncher(this).accountActions().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer action) {
                AccountHelper helper = new AccountHelper();
                switch (action) {
                    case 0:
                        MainActivity.this.showLoginFragment();
                        return;
                    case 1:
                        helper.launchAccountScreen(MainActivity.this);
                        return;
                    case 2:
                        helper.launchAccountPrompt(MainActivity.this);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    private void trackCurrentScreen() {
        // Checks pages in a fixed order and tracks the first visible one; when the A–Z show list
        // is the visible page, none of these match and nothing is tracked.
        if (findViewById(R.id.MainDisplay).getVisibility() == View.VISIBLE) {
            CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.Radio);
        } else if (findViewById(R.id.Explore).getVisibility() == View.VISIBLE) {
            CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.Explore);
        } else if (findViewById(R.id.You).getVisibility() == View.VISIBLE) {
            CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.You);
        } else if (findViewById(R.id.Donate).getVisibility() == View.VISIBLE) {
            CPMApplication.getInstance().trackScreen(AnalyticsTracker.ScreenItem.Donate);
        }
    }

    private void showPage(int viewId) {
        // The replayer's visible items are refreshed before the main display is shown again.
        if (viewId == R.id.MainDisplay) {
            ((ReplayerFragment) findFragment(R.id.ReplayerFragment)).refreshVisibleItems();
        }

        // Each of the five pages is visible only if its id equals viewId; e.g.
        // showPage(R.id.Donate) leaves only Donate visible, and an unknown id hides them all.
        findViewById(R.id.MainDisplay).setVisibility(viewId == R.id.MainDisplay ? View.VISIBLE : View.GONE);
        findViewById(R.id.Explore).setVisibility(viewId == R.id.Explore ? View.VISIBLE : View.GONE);
        findViewById(R.id.You).setVisibility(viewId == R.id.You ? View.VISIBLE : View.GONE);
        findViewById(R.id.Donate).setVisibility(viewId == R.id.Donate ? View.VISIBLE : View.GONE);
        findViewById(R.id.ShowListFragment).setVisibility(viewId == R.id.ShowListFragment ? View.VISIBLE : View.GONE);

        if (viewId == R.id.Donate) {
            // The donate page is loaded each time it is shown, provided the fragment exists.
            DonateFragment donateFragment = (DonateFragment) getFragmentManager().findFragmentById(R.id.Donate);
            if (donateFragment != null) donateFragment.loadDonatePage();
        }
        trackCurrentScreen();
    }

    @Override
    public void onNavigate(Fragment currentFragment, NavigationAction action, Object extra) {
        switch (action) {
            case SHOW_SHOWS:
                showPage(R.id.MainDisplay);
                break;
            case SHOW_EXPLORE:
                showPage(R.id.Explore);
                break;
            case SHOW_DONATE:
                showPage(R.id.Donate);
                break;
            case SHOW_YOU:
                showPage(R.id.You);
                break;
            case SHOW_SHOWS_AZ:
                showPage(R.id.ShowListFragment);
                break;
            case SHOW_SHOW:
                // For SHOW_SHOW the extra must be the show's guid as a String, or the cast fails.
                ShowsActivity.startShows(this, (String) extra, null, false);
                break;
            case SHOW_LIVE_ON_AIR:
                // Top bar show and hide are skipped when the weak reference has been cleared.
                TopBarFragment topFrag = getTopBarFragment();
                if (topFrag != null) {
                    topFrag.show();
                }
                break;
            case HIDE_LIVE_ON_AIR:
                TopBarFragment topBar = getTopBarFragment();
                if (topBar != null) {
                    topBar.hide();
                }
                break;
            case PLAY_LIVE_ON_AIR:
                ((ReplayerFragment) findFragment(R.id.ReplayerFragment)).playLive();
                break;
            case SHOW_LOGIN:
                showLoginFragment();
                break;
            case HIDE_LOGIN:
                hideLoginFragment();
                break;
            default:
                break;
        }
    }

    private void showLoginFragment() {
        FragmentManager manager = getFragmentManager();
        Fragment loginFragment = manager.findFragmentByTag("LoginFragment");
        // Adds the login overlay only when none is attached, so repeated requests do not stack
        // copies.
        if (loginFragment == null) {
            manager.beginTransaction().setCustomAnimations(R.animator.login_slide_up, R.animator.login_slide_down).add(android.R.id.content, new LoginFragment(), "LoginFragment").commit();
        }
    }

    private void hideLoginFragment() {
        // Resets the account launcher's state before the overlay is removed.
        new AccountActivityLauncher(this).reset();

        Fragment loginFragment = getFragmentManager().findFragmentByTag("LoginFragment");
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.login_slide_up, R.animator.login_slide_down)
                .remove(loginFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: an open show fragment first, then the login overlay, and
        // only with neither does it leave the activity.
        Fragment frag = getFragmentManager().findFragmentByTag("showFrag");
        if (frag != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(0, R.animator.show_slide_out);
            transaction.remove(frag);
            transaction.commit();
        } else if (getFragmentManager().findFragmentByTag("LoginFragment") != null) {
            hideLoginFragment();
        } else {
            // Stops the playback service if it is idle before the default back handling runs.
            PlaybackController.getInstance().stopServiceIfIdle();
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The main display is not stored, since restore defaults to it; if several pages were
        // visible, the last check to match wins.
        if (findViewById(R.id.Donate).getVisibility() == View.VISIBLE) {
            outState.putInt("fragId", R.id.Donate);
        }
        if (findViewById(R.id.Explore).getVisibility() == View.VISIBLE) {
            outState.putInt("fragId", R.id.Explore);
        }
        if (findViewById(R.id.You).getVisibility() == View.VISIBLE) {
            outState.putInt("fragId", R.id.You);
        }
        if (findViewById(R.id.ShowListFragment).getVisibility() == View.VISIBLE) {
            outState.putInt("fragId", R.id.ShowListFragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Selects the bottom navigation item for the restored page before showing it; Explore
        // selects the radio tab, and MainDisplay selects nothing here.
        int fragId = savedInstanceState.getInt("fragId", R.id.MainDisplay);
        switch (fragId) {
            case R.id.Donate:
                if (navigationView != null)
                    navigationView.setSelectedItemId(R.id.navigation_donate);
                break;
            case R.id.Explore:
                if (navigationView != null)
                    navigationView.setSelectedItemId(R.id.navigation_radio);
                break;
            case R.id.You:
                if (navigationView != null)
                    navigationView.setSelectedItemId(R.id.navigation_you);
                break;
            case R.id.ShowListFragment:
                if (navigationView != null)
                    navigationView.setSelectedItemId(R.id.navigation_shows);
                break;
        }
        showPage(fragId);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private TopBarFragment getTopBarFragment() {
        if (this.topBarRef != null) {
            return this.topBarRef.get();
        }
        return null;
    }

    /**
     * Opens the schedule or newsletter screen depending on the clicked view's id; any other id is
     * ignored.
     */
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.schedule_btn:
                ScheduleActivity.start(this);
                break;

            case R.id.newsletter_btn:
                NewsletterWebViewActivity.launch(this);
                break;
        }
    }

    @Override
    public void onItemClick(CpmShow data) {
        // Opens the tapped show from the A–Z list by its guid.
        ShowActivity.start(this, data.getGuid(), null, false);
    }
}
