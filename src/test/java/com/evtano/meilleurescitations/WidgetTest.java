/*
 * Robolectric checks of the two random-quote widget providers through one shared check. check
 * creates two widgets of a provider and expects the placeholder before any quote exists. It then
 * inserts two quotes, sets "app_list" to "1,2" and taps the refresh view of the first widget. Both
 * widgets must then show the quote of site 1, and tapping a quote must open MainActivity on that
 * app.
 */
package com.evtano.meilleurescitations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.*;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    // Widget 1 placeholder, icon redraws all with an app_list quote, quote tap opens its app
    @Test
    public void widget1() throws Exception {
        check(RandomQuoteWidgetProvider.class, R.layout.widget_random_quote_layout, R.id.app_icon);
    }

    // Widget 2, through its refresh button
    @Test
    public void widget2() throws Exception {
        check(RandomQuoteWidgetProvider2.class, R.layout.widget_random_quote_layout2, R.id.action_refresh);
    }

    private void check(Class<? extends AppWidgetProvider> type, int layout, int refresh) throws Exception {
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        // Two widgets are made, so a refresh from the first must also redraw the second.
        int[] ids = awm.createWidgets(type, layout, 2);
        assertEquals(app.getString(R.string.widget_random_quote_info_placeholder), text(awm, ids[1]));
        // Quote 4001 belongs to site 4, outside "1,2", while 1007 belongs to site 1, so only "Le
        // soleil brille" can be drawn.
        for (Object[] r : new Object[][]{{4001, 4, "Ailleurs"}, {1007, 1, "Le soleil brille"}})
            QuoteDatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                    "insert into content(id,id_site,text) values(?,?,?)", r);
        // apply() writes to disk later, but the new value can be read at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_list", "1,2").apply();
        awm.getViewFor(ids[0]).findViewById(refresh).performClick();
        TestSupport.settle();
        assertEquals("Le soleil brille", text(awm, ids[0]));
        assertEquals("Le soleil brille", text(awm, ids[1]));
        // Taps the second widget's quote, which the refresh from the first widget filled in.
        awm.getViewFor(ids[1]).findViewById(R.id.text).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("app_id", 0));
        // The quote id travels as the string "1007" in search_query, alongside app_id 1.
        assertEquals("1007", open.getStringExtra("search_query"));
    }

    private static String text(ShadowAppWidgetManager awm, int id) {
        return ((TextView) awm.getViewFor(id).findViewById(R.id.text)).getText().toString();
    }
}
