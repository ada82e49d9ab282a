/*
 * Robolectric tests that start MainActivity and check the dashboard it shows: its cards, tip card,
 * unread badges, menus and the quotes list that opens over it. Each test first writes the
 * selection flags and quote rows it needs with select and seed, then starts the activity with
 * start. It reads state back through the small view helpers, which lay out the window before
 * looking up cards. Default SharedPreferences and the QuoteDatabaseHelper singleton are shared by
 * all tests, and TestSupport.reset runs after each one.
 */
package com.evtano.meilleurescitations;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static com.evtano.meilleurescitations.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.preference.*;
import android.support.v7.widget.*;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.*;
import android.widget.TextView;

import com.evtano.meilleurescitations.activity.*;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.fragment.DashboardPreferenceFragment;
import com.evtano.meilleurescitations.service.RegistrationIntentService;
import com.evtano.meilleurescitations.view.AppRateDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * FILMS is the title of site 9 and SAVIEZ the title of site 2, as openCardAndBack and the
     * notification test show through the action bar title.
     */
    static final String FILMS = "Citations de films", SAVIEZ = "Saviez vous que?";

    /**
     * Tests leave preferences and database rows behind, so reset runs after every test and the
     * next one does not start from them.
     */
    @After
    public void tearDown() throws Exception { reset(); }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(app()); }

    /**
     * commit writes synchronously, so the app_selected_<id> flags are stored before the activity
     * that reads them is started.
     */
    static void select(int... ids) {
        for (int id : ids) prefs().edit().putBoolean("app_selected_" + id, true).commit();
    }

    /**
     * The row is stored with read = 1, so it adds nothing to an unread count by itself; id and
     * site are bound as SQL arguments.
     */
    static void seed(int site, int id) {
        QuoteDatabaseHelper.getInstance(app()).getWritableDatabase()
                .execSQL("INSERT INTO content(id, id_site, text, read) VALUES (?, ?, 'x', 1)", new Object[]{id, site});
    }

    /**
     * A launcher intent, as if the app were opened from the home screen; some tests add app_id or
     * search_query extras to it.
     */
    static Intent intent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
    }

    /**
     * Settling before returning lets callers assert right away on what the activity shows.
     */
    static ActivityController<MainActivity> start(Intent i) throws Exception {
        ActivityController<MainActivity> c = launch(MainActivity.class, i);
        settle();
        return c;
    }

    static RecyclerView grid(Activity a) { return a.findViewById(R.id.dashboard_recyclerview); }

    /**
     * The decor view is measured and laid out at exactly 320x1920 first, because the LayoutManager
     * only has views for laid-out positions and findViewByPosition returns null for any other
     * position.
     */
    static View card(Activity a, int pos) {
        View d = a.getWindow().getDecorView();
        int w = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        d.measure(w, View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 320, 1920);
        return grid(a).getLayoutManager().findViewByPosition(pos);
    }

    /**
     * Each card's Toolbar title is used when set, and otherwise the toolbar_title TextView. With
     * sites 2 and 9 selected, the result is [FILMS, SAVIEZ, "Ajouter"].
     */
    static List<String> titles(Activity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid(a).getAdapter().getItemCount(); i++) {
            View v = card(a, i);
            CharSequence t = ((Toolbar) v.findViewById(R.id.card_toolbar)).getTitle();
            l.add("" + (t != null ? t : ((TextView) v.findViewById(R.id.toolbar_title)).getText()));
        }
        return l;
    }

    /**
     * A view that is GONE or INVISIBLE gives "", so a hidden badge and an empty one compare the
     * same.
     */
    static String text(View v) { return v.getVisibility() == View.VISIBLE ? "" + ((TextView) v).getText() : ""; }

    static String badge(Activity a, int pos) { return text(card(a, pos).findViewById(R.id.unread_count)); }

    /**
     * Gives the raw visibility value, which tests compare with View.VISIBLE and View.GONE.
     */
    static int loading(Activity a) { return card(a, 0).findViewById(R.id.progressbar).getVisibility(); }

    static String tip(Activity a) {
        return a.findViewById(R.id.notification_card).getVisibility() == View.VISIBLE ? text(a.findViewById(R.id.notif_text)) : "";
    }

    static boolean board(Activity a) { return a.findViewById(R.id.dashboard).getVisibility() == View.VISIBLE; }

    /**
     * Gives -1 when no quotes list is inside fragment_container, so "not opened" can be told apart
     * from an opened but empty list (0).
     */
    static int quotes(Activity a) {
        RecyclerView l = a.findViewById(R.id.fragment_container).findViewById(R.id.recyclerview);
        return l == null ? -1 : l.getAdapter().getItemCount();
    }

    // A first start shows only "Ajouter" with the add-content tip, records first_time_open once, registers the topics.
    @Test
    public void firstStart() throws Exception {
        ActivityController<MainActivity> c = start(intent());
        assertEquals(asList("Ajouter"), titles(c.get()));
        assertTrue(tip(c.get()).startsWith("Appuyez sur le bouton \"Ajouter\""));
        long first = prefs().getLong("first_time_open", 0);
        assertTrue(first > 0);
        // The first started service is the topic registration.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(c.get().getApplication()).getNextStartedService().getComponent().getClassName());
        // The first activity is destroyed and a second one started. first_time_open staying
        // unchanged shows that it is written only once.
        c.pause().stop().destroy();
        start(intent());
        assertEquals(first, prefs().getLong("first_time_open", 0));
    }

    // "Ajouter" opens the dashboard settings; ticked apps come back as cards, loading, then with unread counts.
    @Test
    public void chooseContent() throws Exception {
        // This row gives site 9 a stored quote before start. The badge of 5 checked at the end
        // depends on it.
        seed(9, 9020);
        ActivityController<MainActivity> c = start(intent());
        // With nothing selected, position 0 is the "Ajouter" card.
        card(c.get(), 0).performClick();
        Intent s = shadowOf(c.get()).getNextStartedActivity();
        // ":android:show_fragment" is the PreferenceActivity extra that names the fragment to
        // show.
        assertEquals(DashboardPreferenceFragment.class.getName(), s.getStringExtra(":android:show_fragment"));
        // The main activity is paused and stopped while settings are in front, as it would be on a
        // device.
        c.pause().stop();
        SettingsActivity settings = launch(SettingsActivity.class, s).get();
        settle();
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        // Clicking each checkbox preference toggles it on.
        for (String key : asList("app_selected_2", "app_selected_9")) f.findPreference(key).performClick(f.getPreferenceScreen());
        settings.finish();
        // Restarting and resuming the same instance must pick up the new selection without a fresh
        // start.
        MainActivity a = c.restart().resume().get();
        assertEquals(asList(FILMS, SAVIEZ, "Ajouter"), titles(a));
        assertEquals("2,9", prefs().getString("app_list", null));
        assertEquals(2, prefs().getInt("count_app_selected", 0));
        assertTrue(tip(a).startsWith("Vous pouvez organiser vos applications"));
        // Idling the main looper runs the posted work that starts loading, so the progress bar can
        // be seen before the counts arrive.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, loading(a));
        waitFor(() -> badge(a, 0).equals("5") && loading(a) == View.GONE);
    }

    // Tapping a card opens its quotes over the dashboard; Back returns with the app title.
    @Test
    public void openCardAndBack() throws Exception {
        select(9);
        MainActivity a = start(intent()).get();
        card(a, 0).performClick();
        // At least 10 quotes must arrive before the dashboard is checked as hidden.
        waitFor(() -> quotes(a) >= 10);
        assertFalse(board(a));
        assertEquals(FILMS, a.getSupportActionBar().getTitle());
        a.onBackPressed();
        settle();
        assertTrue(board(a));
        assertEquals(a.getString(R.string.app_name), a.getSupportActionBar().getTitle());
    }

    // A card's menu turns notifications on and off, marks read, and removes the card (and its topic).
    @Test
    public void cardMenus() throws Exception {
        select(2, 9);
        seed(9, 9020);
        MainActivity a = start(intent()).get();
        waitFor(() -> badge(a, 0).equals("5"));
        // Services started while loading are cleared, so the next started service checked comes
        // from the menu action.
        shadowOf(a.getApplication()).clearStartedServices();
        Menu m = ((Toolbar) card(a, 0).findViewById(R.id.card_toolbar)).getMenu();
        // performIdentifierAction runs the item as if it were chosen from the card's menu.
        m.performIdentifierAction(R.id.action_enable_notifications, 0);
        assertTrue(prefs().getBoolean("notif_app_enabled_9", false));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(m.findItem(R.id.action_enable_notifications).isVisible());
        m.performIdentifierAction(R.id.action_disable_notifications, 0);
        assertFalse(prefs().getBoolean("notif_app_enabled_9", true));
        m.performIdentifierAction(R.id.action_mark_read, 0);
        assertEquals("", badge(a, 0));
        // After marking read, site 9 has no entry in the unread counts at all, not a zero entry.
        assertNull(QuoteDatabaseHelper.getInstance(a).getUnreadCounts().get(9));
        // Cleared again so that the check below sees only the service started by the removal.
        shadowOf(a.getApplication()).clearStartedServices();
        m.performIdentifierAction(R.id.action_remove, 0);
        settle();
        assertEquals(asList(SAVIEZ, "Ajouter"), titles(a));
        assertEquals("2", prefs().getString("app_list", null));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    // A drag (onMove as ItemTouchHelper calls it, a row down in the grid) keeps the shown order after a restart.
    @Test
    public void dragOrderLasts() throws Exception {
        // Four selected ids give four app cards plus "Ajouter"; negative ids are selected like any
        // other.
        select(2, 9, -1, -2);
        ActivityController<MainActivity> c = start(intent());
        RecyclerView rv = grid(c.get());
        Object h = null;
        // ItemTouchHelper is attached as an item decoration, so it is found by scanning the
        // decorations.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) h = rv.getItemDecorationAt(i);
        }
        // The helper's callback is read by reflection so that onMove can be called on it directly.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(h)).onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        List<String> moved = asList(FILMS, "Favoris", "Au hasard", SAVIEZ, "Ajouter");
        assertEquals(moved, titles(c.get()));
        // The activity is destroyed and a new one started. The same order coming back shows that
        // the order is stored.
        c.pause().stop().destroy();
        assertEquals(moved, titles(start(intent()).get()));
    }

    // Offline with no quotes shows the offline message, following connectivity changes.
    @Test
    public void offlineMessage() throws Exception {
        ConnectivityManager m = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored inside the loop.
        NetworkInfo net = m.getActiveNetworkInfo();
        ShadowConnectivityManager cm = shadowOf(m);
        cm.setActiveNetworkInfo(null);
        MainActivity a = start(intent()).get();
        String off = tip(a);
        assertTrue(off.startsWith("Une connexion internet est nécessaire"));
        // The network comes back first, which must clear the tip; then it is removed again, which
        // must bring back the same offline text.
        for (NetworkInfo n : new NetworkInfo[]{net, null}) {
            cm.setActiveNetworkInfo(n);
            // The connectivity broadcast is what makes the shown activity check the network again.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle();
            assertEquals(n == null ? off : "", tip(a));
        }
    }

    // The ordering tip shows on the first start with apps selected, not again.
    @Test
    public void orderingTipOnce() throws Exception {
        select(9);
        ActivityController<MainActivity> c = start(intent());
        assertTrue(tip(c.get()).startsWith("Vous pouvez organiser vos applications"));
        c.pause().stop().destroy();
        // A second start with the same selection shows no tip.
        assertEquals("", tip(start(intent()).get()));
    }

    // Widget intent (app_id + search_query) at start opens that app filtered by the query, shown in the search view.
    @Test
    public void widgetIntentOpensApp() throws Exception {
        select(9);
        MainActivity first = start(intent()).get();
        // getLastId(9) leaving -1 shows that site 9 has stored quotes, so the filtered search
        // below has rows to match.
        waitFor(() -> QuoteDatabaseHelper.getInstance(first).getLastId(9) != -1);
        MainActivity a = start(intent().putExtra("app_id", 9).putExtra("search_query", "plan")).get();
        // Exactly one stored site 9 quote matches "plan".
        waitFor(() -> quotes(a) == 1);
        assertFalse(board(a));
        assertEquals(FILMS, a.getSupportActionBar().getTitle());
        // The SearchView is the action view of the search item on the action bar toolbar.
        SearchView sv = (SearchView) ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        assertTrue(sv.isShown());
        assertEquals("plan", sv.getQuery().toString());
    }

    // An unknown app_id or the premium "Ma sélection" stays on the dashboard; a notification intent (onNewIntent) opens the app and resets the batch.
    @Test
    public void notificationIntentInNewIntent() throws Exception {
        // Site 3 is not selected, so app_id 3 leaves the dashboard shown.
        ActivityController<MainActivity> c = start(intent().putExtra("app_id", 3));
        MainActivity a = c.get();
        assertTrue(board(a));
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("app_id", -3));
        settle();
        assertTrue(board(a));
        // The batch count is set beforehand so that it can be seen being reset to 0.
        prefs().edit().putInt("notif_new_quote_count", 4).commit();
        // Delivered through onNewIntent to the running activity, not through a new start.
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("app_id", 2).putExtra("from_notif", true));
        waitFor(() -> quotes(a) >= 10);
        assertEquals(SAVIEZ, a.getSupportActionBar().getTitle());
        assertEquals(0, prefs().getInt("notif_new_quote_count", -1));
        a.onBackPressed();
        settle();
        assertTrue(board(a));
    }

    // Options menu: Paramètres starts SettingsActivity, Recommander and Noter show their dialogs.
    @Test
    public void optionsMenu() throws Exception {
        MainActivity a = start(intent()).get();
        shadowOf(a).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_recommend);
        settle();
        // The recommend dialog is a fragment added under the tag "recommend".
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("recommend"));
        shadowOf(a).clickMenuItem(R.id.action_rate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRateDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
