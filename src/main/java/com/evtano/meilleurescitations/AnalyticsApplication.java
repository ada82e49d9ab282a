/*
 * Applies a theme before the base startup, then starts the Facebook and Crashlytics SDKs when the
 * process starts. It builds one Google Analytics tracker lazily on the first request and reuses
 * it. It also keeps an opt-out flag in memory and one process-wide SettingsManager.
 */
package com.evtano.meilleurescitations;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evtano.meilleurescitations.util.SettingsManager;
import com.evtano.meilleurescitations.util.ThemeResolver;

import io.fabric.sdk.android.Fabric;

public class AnalyticsApplication extends MultiDexApplication {

    private Tracker tracker;
    private boolean optedOut = false;
    private static SettingsManager settings = null;

    public void onCreate() {
        setTheme(ThemeResolver.getThemeId(this));
        super.onCreate();
        com.adincube.sdk.a_2.a("YOUR_ADINCUBE_APP_KEY");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Fabric.with(this, new Crashlytics());
    }

    /**
     * Synchronized, so two threads making the first call still create only one tracker; every
     * later call returns the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(0);
            analytics.a(false);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.c(true);
        }

        return tracker;
    }

    public void setOptedOut(boolean optedOut) {
        // Only this field changes: the flag is not persisted and is false again in a new process.
        this.optedOut = optedOut;
    }

    public boolean isOptedOut() {
        return optedOut;
    }

    /**
     * The static instance is built from the context given on the first call, and later contexts
     * are ignored.
     */
    public static SettingsManager getSettings(Context context) {
        if (settings == null) {
            settings = new SettingsManager(context);
        }
        return settings;
    }

}
