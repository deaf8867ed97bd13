/*
 * The application object starts the database and analytics once per process and serves as a static
 * access point to itself. The static getters work only after onCreate has run; before that,
 * getInstance and getContext return null and getAnalytics throws a NullPointerException. The
 * network flag is held in memory only and starts as true. The tracking methods forward to
 * AnalyticsTracker, and sendScreenItemTracking and trackScreen do the same thing.
 */
package com.bratetix.player;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.db.CpmDatabase;
import app.db.DatabaseTriggers;

import com.bratetix.player.api.model.CpmSettings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raizlabs.android.dbflow.config.FlowManager;

import playback.tracking.AnalyticsTracker;

/**
 * Starts the database and analytics, and holds the app-wide network flag.
 */
public class CPMApplication extends Application {

    private static CPMApplication instance;

    private AnalyticsTracker analytics;
    private boolean networkAvailable = true;

    @Override
    public void onCreate() {
        // The instance is set before anything else, so code run during startup can already reach
        // getInstance.
        instance = this;
        super.onCreate();

        // The database file is migrated before FlowManager.init, so it is in place when the
        // database is set up. Triggers are created only after init.
        DatabaseTriggers.migrateDatabaseFile(this);
        FlowManager.init(new CpmDatabase(this));
        DatabaseTriggers.createTriggers();

        analytics = new AnalyticsTracker(FirebaseAnalytics.getInstance(this));
    }

    public static CPMApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static AnalyticsTracker getAnalytics() {
        return instance.analytics;
    }

    /**
     * Equivalent to setNetworkAvailable.
     */
    public void setConnected(boolean connected) {
        setNetworkAvailable(connected);
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public void sendScreenItemTracking(AnalyticsTracker.ScreenItem item) {
        trackScreen(item);
    }

    public void trackScreen(AnalyticsTracker.ScreenItem item) {
        analytics.trackViewItem(item);
    }

    public void trackPlayButton(String label) {
        analytics.trackPlayButton(label);
    }

    public void trackPlayAllSource(String label) {
        analytics.trackPlayAll(label);
    }

    /**
     * The pledge-free stream is offered once the settings hold its address.
     */
    public boolean isPledgeFreeEnabled() {
        // A missing or empty stored address returns false.
        return !TextUtils.isEmpty(CpmSettings.getStoredValue(this, "urlPledgeFreeStream"));
    }
}
