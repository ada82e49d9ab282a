/*
 * Robolectric checks of SettingsActivity: its header list, the general theme choice, and the
 * per-app notification switches. on() names a fragment class through the ":android:show_fragment"
 * extra, which PreferenceActivity uses to open that fragment directly. open() launches through
 * TestSupport and returns the first fragment; click() runs a preference click as if tapped. Both
 * settle the main looper, because fragment changes and dialogs are handled there.
 */
package com.evtano.meilleurescitations;

import static com.evtano.meilleurescitations.MainActivityTest.*;
import static com.evtano.meilleurescitations.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.preference.*;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import com.evtano.meilleurescitations.activity.*;
import com.evtano.meilleurescitations.fragment.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() throws Exception { reset(); }

    static Intent on(Class<?> fragment) {
        return new Intent(app(), SettingsActivity.class).putExtra(":android:show_fragment", fragment.getName());
    }

    /**
     * Settles before reading the fragment list so that the fragment transaction has run.
     */
    static PreferenceFragment open(Intent i) throws Exception {
        SettingsActivity s = launch(SettingsActivity.class, i).get();
        settle();
        return (PreferenceFragment) s.getFragmentManager().getFragments().get(0);
    }

    static void click(PreferenceFragment f, String key) throws Exception {
        f.findPreference(key).performClick(f.getPreferenceScreen());
        settle();
    }

    // Three headers; tapping one opens its fragment; a foreign fragment is refused.
    @Test
    public void headers() throws Exception {
        SettingsActivity s = launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).get();
        ListAdapter l = s.getListAdapter();
        assertEquals(3, l.getCount());
        String[] titles = {"Général", "Notifications", "Tableau de bord"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], ((PreferenceActivity.Header) l.getItem(i)).getTitle(s.getResources()));
        // Clicks header 0 as if tapped, which must open GeneralPreferenceFragment.
        s.getListView().performItemClick(null, 0, 0);
        settle();
        assertTrue(s.getFragmentManager().getFragments().get(0) instanceof GeneralPreferenceFragment);
        // PreferenceActivity throws "Invalid fragment" for a class its isValidFragment refuses, so
        // launching ListFragment must fail.
        try {
            open(on(android.app.ListFragment.class));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("Invalid fragment"));
        }
    }

    // Picking the dark theme asks to restart; Annuler keeps light, Ok stores dark and relaunches dark.
    @Test
    public void themeRestartDialog() throws Exception {
        PreferenceFragment f = open(on(GeneralPreferenceFragment.class));
        ListPreference theme = (ListPreference) f.findPreference("theme");
        // Runs Annuler first, then Ok, each on a fresh pick of "dark".
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            click(f, "theme");
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                    .performItemClick(null, theme.findIndexOfValue("dark"), 0);
            settle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            settle();
            // BUTTON_NEGATIVE is -2 and BUTTON_POSITIVE is -1, so "button > -2" is true only for
            // Ok. Annuler keeps "light", Ok stores "dark".
            assertEquals(button > -2 ? "dark" : "light", prefs().getString("theme", "light"));
        }
        // Only the Ok pass starts an activity, so exactly one intent is queued, and it must start
        // MainActivity with the dark style.
        Intent relaunch = shadowOf(f.getActivity()).getNextStartedActivity();
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
        assertEquals(R.style.AppTheme_Dark, launch(MainActivity.class, relaunch).get().getThemeResId());
    }

    // One switch per selected data source; the general switch off disables them, also on reopening.
    @Test
    public void notificationSwitches() throws Exception {
        // Three selections give two switches: card -1 gets none, and the two apps appear in the
        // order asserted below.
        select(2, 9, -1);
        PreferenceFragment f = open(on(NotificationsPreferenceFragment.class));
        PreferenceCategory c = (PreferenceCategory) f.findPreference("my_selection");
        assertEquals(2, c.getPreferenceCount());
        assertEquals(SAVIEZ, c.getPreference(0).getTitle());
        assertEquals(FILMS, c.getPreference(1).getTitle());
        assertTrue(c.getPreference(1).isEnabled());
        click(f, "notif_app_enabled_general");
        assertFalse(c.getPreference(1).isEnabled());
        assertFalse(prefs().getBoolean("notif_app_enabled_general", true));
        // Reopening the fragment reads the stored switch, so its children start out disabled.
        f = open(on(NotificationsPreferenceFragment.class));
        assertFalse(((PreferenceCategory) f.findPreference("my_selection")).getPreference(0).isEnabled());
    }
}
