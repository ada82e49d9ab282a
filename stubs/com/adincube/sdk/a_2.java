// Stand-in for the AdinCube SDK entry point (not served here): keeps the app key; no ad is ever served.
package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

public class a_2 {

    private static final String TAG = "AdinCube";
    private static String appKey;

    /** Sets the app key. */
    public static void a(String key) {
        appKey = key;
        Log.d(TAG, "app key set");
    }

    /** Interstitials: none is ever ready. */
    public static class a_3 {

        private static b_2 listener;

        /** Sets (or, with null, clears) the interstitial listener. */
        public static void a(b_2 newListener) {
            listener = newListener;
        }

        /** Fetches an interstitial: nothing to fetch here. */
        public static void a(Activity activity) {
            Log.d(TAG, "interstitial fetch: no ad");
        }

        /** Shows the interstitial: there is none, so only logs. */
        public static void b(Activity activity) {
            Log.d(TAG, "interstitial show: no ad ready");
        }

        /** Whether an interstitial is ready: never. */
        public static boolean c(Activity activity) {
            return false;
        }
    }
}
