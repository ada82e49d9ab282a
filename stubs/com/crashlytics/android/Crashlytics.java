// Stand-in for Crashlytics (not served here): messages go to android.util.Log, nothing is reported.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
