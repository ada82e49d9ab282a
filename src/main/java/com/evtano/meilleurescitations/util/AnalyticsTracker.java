package com.evtano.meilleurescitations.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evtano.meilleurescitations.AnalyticsApplication;

public class AnalyticsTracker {

    public static void trackScreen(Activity activity, String screenName) {
        // Get tracker.
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        // Set screen name.
        t.a(screenName);
        // Send a screen view.
        t.a(new HitBuilders.ScreenViewBuilder().a());
    }

    public static void trackEventWithValue(Activity activity, String category, String action, long value) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.a(new HitBuilders.EventBuilder().a(category).b(action).a(value).a());
    }

    public static void trackEvent(Activity activity, String category, String action) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.a(new HitBuilders.EventBuilder().a(category).b(action).a());
    }

    public static void trackEventWithLabel(Activity activity, String category, String action, String label) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.a(new HitBuilders.EventBuilder().a(category).b(action).c(label).a());
    }

    public static void trackScreenDimension(Activity activity, int index, String value) {
        Tracker t = ((AnalyticsApplication) activity.getApplication()).getTracker();
        t.a(new HitBuilders.ScreenViewBuilder().a(index, value).a());
    }


}
