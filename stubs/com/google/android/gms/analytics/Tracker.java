// Stand-in for Google Analytics' Tracker (not served here): hits are logged with android.util.Log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private String screenName;
    private boolean autoActivityTracking;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    /** Sets the screen name that later hits carry. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: here it is only logged. */
    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (screenName != null && !params.containsKey("screenName")) {
            params.put("screenName", screenName);
        }
        Log.d("Tracker", "hit (not sent): " + params);
    }

    public void c(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
