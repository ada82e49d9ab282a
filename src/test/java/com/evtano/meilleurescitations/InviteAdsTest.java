package com.evtano.meilleurescitations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.evtano.meilleurescitations.activity.MainActivity;
import com.fenveria.remoteconfig.RemoteConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InviteAdsTest {
    private final AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static String logs(String tag) {
        StringBuilder s = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) s.append(item.msg).append('\n');
        return s.toString();
    }

    // An install referrer reaches ReferrerReceiver and the activity updates and converts the invitation; results come back
    @Test
    public void invitations() throws Exception {
        MainActivity a = TestSupport.launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        TestSupport.settle();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dx"));
        TestSupport.settle();
        assertFalse(logs("AppInvite").contains("invitation"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
                "invitation_id%3DINV42%26deep_link_id%3Dhttp%253A%252F%252Fexample%252Fx"));
        TestSupport.settle();
        assertTrue(logs("AppInvite").contains("invitation updated on install: INV42\ninvitation converted: INV42"));
        shadowOf(a).callOnActivityResult(5600, Activity.RESULT_OK, new Intent().putExtra(
                "com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        assertTrue(logs("AppInvite").contains("2 invitation(s) envoyée(s)"));
        shadowOf(a).callOnActivityResult(5600, Activity.RESULT_CANCELED, null);
        assertTrue(logs("AppInvite").contains("Invite failled"));
    }

    // Opening an app tries no interstitial when opted out or within the capping, Ogury then AdinCube after it; no banner
    @Test
    public void interstitialCapping() throws Exception {
        Intent open = new Intent(app, MainActivity.class).putExtra("app_id", 1);
        app.setOptedOut(true);
        TestSupport.launch(MainActivity.class, open);
        TestSupport.settle();
        app.setOptedOut(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_interstitial", System.currentTimeMillis() - 3500000).apply();
        TestSupport.launch(MainActivity.class, open);
        TestSupport.settle();
        assertTrue(logs("AdManager").matches("(?s)showInterstitial\n((?!show).)*showInterstitial\n((?!show).)*"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_interstitial", System.currentTimeMillis() - 3700000).apply();
        MainActivity a = TestSupport.launch(MainActivity.class, open).get();
        TestSupport.settle();
        assertTrue(logs("AdManager").contains("showOguryInterstitial\nOgury - onAdNotAvailable\nshowAdinCubeInterstitial"));
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }

    // Remote configuration values come from the asset, a missing or mistyped key gives the default
    @Test
    public void remoteConfig() {
        assertEquals(3600000L, RemoteConfig.getLong(app, "ads_interstitial_capping", 1));
        assertTrue(RemoteConfig.getString(app, "fb_share_link", "").startsWith("https://play.google.com/"));
        assertEquals(7L, RemoteConfig.getLong(app, "absent", 7));
        assertEquals(9L, RemoteConfig.getLong(app, "fb_share_link", 9));
        assertEquals("d", RemoteConfig.getString(app, "absent", "d"));
    }
}
