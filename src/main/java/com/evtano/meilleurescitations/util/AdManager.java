/*
 * Decides whether and through which SDK a full-screen interstitial ad is shown, and reacts to the
 * SDK callbacks. showInterstitial first requires a held activity, a user who has not opted out and
 * an elapsed capping interval. It then prefers the Presage path, unless that path is disabled
 * remotely or marked unavailable, and otherwise uses the a_3 path. When the chosen SDK has nothing
 * ready, a pending flag is set, and a later callback either shows the ad or falls back to the a_3
 * path. Both paths store the display time in shared preferences, and that time drives the capping
 * check.
 */
package com.evtano.meilleurescitations.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adincube.sdk.a_2.a_3;
import com.adincube.sdk.b_2;
import com.google.android.gms.ads.AdRequest;
import com.evtano.meilleurescitations.AnalyticsApplication;
import com.fenveria.remoteconfig.RemoteConfig;

import io.presage.IADHandler;
import io.presage.Presage;

public class AdManager implements b_2, IADHandler {

    private static final Boolean DEBUG = false;
    private SharedPreferences prefs;
    private Activity activity;
    private boolean adInCubePending = false;
    private boolean oguryPending = false;
    private boolean oguryUnavailable = false;

    public AdManager(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // a_3.a receives this manager here; release later passes null through this same overload.
        a_3.a(this);

        if (!isAdFree()) {
            a_3.a(activity);
        }
    }

    /**
     * Once activity is null, canShowInterstitial returns false, so later show requests and
     * callbacks show nothing.
     */
    public void release() {
        a_3.a((b_2) null);
        activity = null;
    }


    private void recordInterstitialShown() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_interstitial", System.currentTimeMillis());
        editor.apply();
    }

    private Long getLastInterstitialTime() {
        // Returns 0 when no display was ever recorded, so the first capping check always passes.
        return prefs.getLong("last_interstitial", 0);
    }

    private Long getInterstitialCapping() {
        return RemoteConfig.getLong(activity, "ads_interstitial_capping", 60 * 60 * 1000L); // 1h by default
    }

    private boolean isCappingElapsed() {
        Long now = System.currentTimeMillis();
        // Example with the default cap of 3,600,000 ms: a display recorded 1,800,000 ms ago gives
        // false, and one recorded 3,600,000 ms ago gives true.
        return DEBUG || (now - getLastInterstitialTime() >= getInterstitialCapping());
    }

    private boolean isAdFree() {
        // Requires the application object to be an AnalyticsApplication, or the cast fails.
        return ((AnalyticsApplication) activity.getApplicationContext()).isOptedOut();
    }

    private boolean isOguryEnabled() {
        return RemoteConfig.getBoolean(activity, "enable_ogury", true);
    }


    private boolean canShowInterstitial() {
        return activity != null &&
            !isAdFree() &&
            isCappingElapsed();
    }


    public void initOgury(Context context) {
        Presage.getInstance().setContext(context);
        Presage.getInstance().start();
        Presage.getInstance().load(this);
    }


    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
            .addTestDevice("E789B842557BE3D5683144A53E23AB8C")
            .addTestDevice("822F3E6EA3B556E01DB1EF4FE5B3D2E6")
            .addTestDevice("78F16107D206B0C5BE961EFBC8ABBF4E")
            .addTestDevice("E65DC90195031CB388CA3D52C37E131D")
            .build();
    }

    public void showInterstitial() {
        Log.d("AdManager", "showInterstitial");
        if (canShowInterstitial()) {
            // oguryUnavailable is set by onAdNotAvailable and sends requests straight to the a_3
            // path until an availability or display callback clears it.
            if (isOguryEnabled() && !oguryUnavailable) {
                showOguryInterstitial();
            } else {
                showAdInCubeInterstitial();
            }
        }
    }

    private void showOguryInterstitial() {
        Log.d("AdManager", "showOguryInterstitial");
        if (Presage.getInstance().canShow()) {
            Presage.getInstance().show(this);
        } else {
            // While this flag is set, onAdLoaded retries the show, and onAdNotAvailable or
            // onAdError fall back to the a_3 path.
            oguryPending = true;
        }
    }

    private void showAdInCubeInterstitial() {
        Log.d("AdManager", "showAdinCubeInterstitial");
        if (a_3.c(activity)) {
            a_3.b(activity);
        } else {
            // The next a() callback shows the ad if it is still allowed; b() and a(String) clear
            // this flag.
            adInCubePending = true;
        }
    }

    public void onInterstitialDismissed() {
    }

    /*** AdinCube callbacks ****/
    @Override
    public void a() {
        Log.d("AdManager", "AdinCube - onAdCached (noOguryAdAvailable = " + oguryUnavailable + ")");
        if (canShowInterstitial() && adInCubePending) {
            a_3.b(activity);
        }
    }

    @Override
    public void b() {
        adInCubePending = false;
    }

    @Override
    public void a(String errorMessage) {
        Log.d("AdManager", "AdinCube - onError");
        adInCubePending = false;
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
        // Records the time for capping and clears oguryUnavailable, so the next showInterstitial
        // tries the Presage path first again.
        recordInterstitialShown();
        oguryUnavailable = false;
    }


    /*** ogury callbacks ****/
    @Override
    public void onAdAvailable() {
        Log.d("AdManager", "Ogury - onAdAvailable");
        oguryUnavailable = false;
    }

    @Override
    public void onAdNotAvailable() {
        Log.d("AdManager", "Ogury - onAdNotAvailable");
        oguryUnavailable = true;

        // The fallback runs only for a show request still waiting; otherwise unavailability only
        // marks the flag.
        if (oguryPending) {
            showAdInCubeInterstitial();
        }

        oguryPending = false;
    }

    @Override
    public void onAdLoaded() {
        Log.d("AdManager", "Ogury - onAdLoaded");
        if (canShowInterstitial() && oguryPending) {
            showOguryInterstitial();
        }
    }

    @Override
    public void onAdClosed() {
        Log.d("AdManager", "onAdClosed");
    }

    @Override
    public void onAdError(int errorCode) {
        Log.d("AdManager", "Ogury - onAdError: " + errorCode);
        if (oguryPending) {
            showAdInCubeInterstitial();
        }
        oguryPending = false;
    }

    @Override
    public void onAdDisplayed() {
        Log.d("AdManager", "Ogury - onAdDisplayed");
        oguryPending = false;
        oguryUnavailable = false;
        recordInterstitialShown();
    }
}
