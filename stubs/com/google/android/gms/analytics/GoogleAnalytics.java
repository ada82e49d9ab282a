// Stand-in for Google Analytics' GoogleAnalytics (not served here): hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int dispatchPeriod;
    private boolean flag;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
        Log.d("GoogleAnalytics", "local dispatch period: " + seconds);
    }

    public void a(boolean value) {
        flag = value;
        Log.d("GoogleAnalytics", "a(" + value + ")");
    }

    /**
     * The real newTracker reads tracker settings from this XML resource; here the id is only kept.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
