/*
 * Static helpers that send Google Analytics hits through the tracker held by the application
 * object, which must be an AnalyticsApplication or the cast fails. Each call builds one hit and
 * sends it at once, and all calls share the same tracker.
 */
package com.evtano.meilleurescitations.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evtano.meilleurescitations.AnalyticsApplication;

public class AnalyticsTracker {

    /**
     * The screen name stays set on the tracker, so later events and screen views sent through it
     * carry it too.
     */
    public static void trackScreen(Activity activity, String screenName) {
        // Get tracker.
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        // Set screen name.
        t.setScreenName(screenName);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEventWithValue(Activity activity, String category, String action, long value) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
    }

    public static void trackEvent(Activity activity, String category, String action) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public static void trackEventWithLabel(Activity activity, String category, String action, String label) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void trackScreenDimension(Activity activity, int index, String value) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        // Sends a screen view with a custom dimension at the given index; the screen name is
        // whatever trackScreen last set.
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, value).build());
    }


}
