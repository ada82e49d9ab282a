/*
 * Feeds push messages to MyGcmListenerService and checks what the shadow NotificationManager then
 * holds. Timing rules are driven by timestamps that ago stores in default preferences relative to
 * now, and by the notif_limitation delay. Batch state for grouped app messages lives in
 * preferences too. The subscription test runs RegistrationIntentService synchronously and reads
 * the topic set it keeps in the "gcm_pubsub" preferences.
 */
package com.evtano.meilleurescitations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;

import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.service.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager nm =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Extras are passed as strings, and "from" is left out when null so that a message without a
     * sender can be tested. startCommand(0, 1) delivers it with no flags and start id 1.
     */
    private void push(String from, String title, String count) {
        Intent i = new Intent(app, MyGcmListenerService.class).putExtra("title", title)
                .putExtra("message", "Du nouveau").putExtra("count_new_quote", count)
                .putExtra("min_days_since_install", "3");
        if (from != null) i.putExtra("from", from);
        Robolectric.buildService(MyGcmListenerService.class, i).create().startCommand(0, 1);
    }

    /**
     * Stores now minus ms, so ago(key, 0) means "just now" and ago(key, 2 * DAY) means two days
     * ago.
     */
    private void ago(String key, long ms) {
        prefs.edit().putLong(key, System.currentTimeMillis() - ms).apply();
    }

    /**
     * Joins the notification's title and text as "title|text".
     */
    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    // An app topic message past the delay posts a notification opening MainActivity on that app
    @Test
    public void appMessage() {
        // First opening 8 days ago is past the 3-day minimum sent with the message.
        ago("first_time_open", 8 * DAY);
        push("/topics/notif_app_4", "Vie de merde", "3");
        // App messages are posted under notification id 2.
        Notification n = nm.getNotification(2);
        assertEquals("Vie de merde|Du nouveau", title(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // app_id 4 comes from the topic suffix notif_app_4.
        assertEquals(4, open.getIntExtra("app_id", 0));
        assertTrue(open.getBooleanExtra("from_notif", false));
    }

    // Null sender and count 0 dropped, the minimum delay holds messages back, the next one groups them
    @Test
    public void delayAndGrouping() {
        // The delay is stored as a string of milliseconds, here one day.
        prefs.edit().putString("notif_limitation", String.valueOf(DAY)).apply();
        ago("first_time_open", 2 * DAY);
        push(null, "Vie de merde", "3");
        push("/topics/notif_app_4", "Vie de merde", "0");
        assertEquals(0, nm.size());
        // The last notification half a day ago is within the one-day delay, so this 3 is held
        // back.
        ago("last_notif_time", DAY / 2);
        push("/topics/notif_app_4", "Vie de merde", "3");
        assertEquals(0, nm.size());
        // Two days is past the delay. The held 3 and this 2 give 5, and the two app titles are
        // joined with ", ".
        ago("last_notif_time", 2 * DAY);
        push("/topics/notif_app_9", "Citations de films", "2");
        Notification n = nm.getNotification(2);
        assertEquals("5 nouvelles citations|Vie de merde, Citations de films", title(n));
        // A grouped notification opens the dashboard without an app_id.
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("app_id"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Cancelling what is shown does not let this message through; it is still held back.
        push("/topics/notif_app_4", "Vie de merde", "1");
        assertEquals(0, nm.size());
    }

    // A forced message shows min_days_since_install days after the first opening, whatever the delay, outside the app batch
    @Test
    public void forced() {
        // last_notif_time is now, so a normal message would still be inside any delay.
        ago("last_notif_time", 0);
        ago("first_time_open", 2 * DAY);
        // Two days is less than min_days_since_install = 3, so nothing is shown.
        push("/topics/force_notif", "Annonce", "0");
        assertEquals(0, nm.size());
        ago("first_time_open", 4 * DAY);
        // A pending batch is set up so that it can be seen staying untouched.
        prefs.edit().putString("notif_updated_apps", "Vie de merde").putInt("notif_new_quote_count", 3).apply();
        push("/topics/force_notif", "Annonce", "2");
        // A forced message uses notification id -1, apart from the app batch id 2.
        Notification n = nm.getNotification(-1);
        assertEquals("Annonce|Du nouveau", title(n));
        assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("app_id"));
        assertEquals("Vie de merde", prefs.getString("notif_updated_apps", null));
        assertEquals(3, prefs.getInt("notif_new_quote_count", 0));
    }

    // Topics follow the three flags; a token refresh starts the registration again
    @Test
    public void subscriptions() {
        // Site 1 is selected and enabled, so it gets a topic. Site 2 is selected but not enabled,
        // and site 4 is enabled but not selected, so neither gets one. Site -1 is both, yet the
        // expected set has no topic for it.
        prefs.edit().putBoolean("app_selected_1", true).putBoolean("notif_app_enabled_1", true)
                .putBoolean("app_selected_2", true).putBoolean("notif_app_enabled_4", true)
                .putBoolean("app_selected_-1", true).putBoolean("notif_app_enabled_-1", true).apply();
        // A stale notif_app_2 topic is stored beforehand and must be gone after registration.
        app.getSharedPreferences("gcm_pubsub", 0).edit()
                .putStringSet("topics", new HashSet<>(Arrays.asList("/topics/notif_app_2"))).apply();
        register();
        assertEquals(new HashSet<>(Arrays.asList("/topics/force_notif", "/topics/notif_app_1")), topics());
        // With the general flag off, only the forced topic is kept.
        prefs.edit().putBoolean("notif_app_enabled_general", false).apply();
        register();
        assertEquals(Collections.singleton("/topics/force_notif"), topics());
        shadowOf(app).clearStartedServices();
        // A token refresh must start RegistrationIntentService again.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * handleIntent runs the service's work synchronously on the test thread.
     */
    private void register() {
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(app, RegistrationIntentService.class)).create().handleIntent();
    }

    /**
     * Gives null when no topic set has been stored.
     */
    private Set<String> topics() {
        return app.getSharedPreferences("gcm_pubsub", 0).getStringSet("topics", null);
    }
}
