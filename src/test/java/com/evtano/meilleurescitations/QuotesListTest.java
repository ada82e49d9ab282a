/*
 * Robolectric checks of the quote list in MainActivity. Each check marks apps as selected through
 * "app_selected_<id>" preferences, launches the activity and waits until the database holds ten
 * quotes per selected app. It then posts an IntHolder on the bus to open an app or card, and waits
 * until the RecyclerView adapter reaches an expected count. Helpers force a 1080x1920 layout
 * before reading rows, and compare them with texts read straight from the content table.
 * TestSupport.reset in tearDown closes the launched activities and clears the static caches, so no
 * check sees another's state.
 */
package com.evtano.meilleurescitations;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtano.meilleurescitations.activity.*;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.fragment.DashboardPreferenceFragment;
import com.evtano.meilleurescitations.model.AppLoadingState;
import com.evtano.meilleurescitations.util.*;
import com.squareup.otto.Subscribe;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class QuotesListTest {
    /**
     * Set only by start; every other helper reads through it, so start must run first in each
     * check.
     */
    MainActivity a;
    /**
     * The application's default preferences, the same store the activity reads, so writes made
     * here before start decide which apps and bookmarks it finds.
     */
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Marks each id selected, launches, then waits for exactly ten rows per id. For example,
     * start(9, 2) waits until getQuoteCount() is 20, and fails after ten seconds if it never is.
     */
    void start(int... ids) throws Exception {
        for (int id : ids) p.edit().putBoolean("app_selected_" + id, true).commit();
        a = TestSupport.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        TestSupport.waitFor(() -> db().getQuoteCount() == 10 * ids.length);
    }

    /**
     * Goes back to the helper's singleton; reset nulls that instance, so each check gets a new
     * one.
     */
    QuoteDatabaseHelper db() {
        return QuoteDatabaseHelper.getInstance(a);
    }

    /**
     * Posts the id on the bus as a selection, then waits for n list items. Positive ids are apps;
     * the checks below use -1, -2 and -3 for the Favoris, random and selection cards.
     */
    void open(int id, int n) throws Exception {
        BusProvider.getBus().post(new IntHolder(id));
        until(n);
    }

    /**
     * Waits on the adapter count, then settles so that rows bound after the count changed are also
     * drawn before they are read.
     */
    void until(int n) throws Exception {
        // rv() can be null while the list fragment is not yet attached, so the count is only read
        // after that check.
        TestSupport.waitFor(() -> rv() != null && rv().getAdapter().getItemCount() == n);
        TestSupport.settle();
    }

    /**
     * Measures and lays out the whole window at a fixed 1080x1920 on every call, so the
     * RecyclerView has attached its visible rows before anyone reads them.
     */
    RecyclerView rv() {
        View r = a.getWindow().getDecorView();
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return a.findViewById(R.id.recyclerview);
    }

    /**
     * Counts among the visible children, not adapter positions, so after a scroll row(0) is
     * whatever is first on screen.
     */
    View row(int i) {
        return rv().getChildAt(i);
    }

    /**
     * Collects only the visible rows, in screen order; goToBookmarkScrolls relies on this to tell
     * whether a quote is on screen.
     */
    List<String> texts() {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rv().getChildCount(); i++) t.add(((TextView) row(i).findViewById(R.id.text)).getText().toString());
        return t;
    }

    /**
     * Expects the id to exist: with no row, moveToFirst returns false and getString throws.
     */
    String text(long id) {
        Cursor c = db().getReadableDatabase().rawQuery("SELECT text FROM content WHERE id = " + id, null);
        c.moveToFirst();
        String t = c.getString(0);
        c.close();
        return t;
    }

    MenuItem item(int id) {
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(id);
    }

    /**
     * Runs the item as if it were tapped on the toolbar menu, then settles for the list or dialog
     * it changes.
     */
    void menu(int id) throws Exception {
        ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        TestSupport.settle();
    }

    /**
     * Submit is false, so the list must follow the text as typed, not a submitted query.
     */
    void search(String s, int n) throws Exception {
        ((SearchView) item(R.id.action_search).getActionView()).setQuery(s, false);
        until(n);
    }

    void heart(int i) throws Exception {
        row(i).findViewById(R.id.social_favorite).performClick();
        TestSupport.settle();
    }

    /**
     * Requires both that the problem text is visible and that it carries exactly the given
     * message.
     */
    void empty(String s) {
        TextView t = a.findViewById(R.id.problem_text);
        assertTrue(t.isShown());
        assertEquals(s, t.getText().toString());
    }

    /**
     * Counts rows from the provider's favourite URI plus a suffix: "" covers every app, "/9" only
     * app 9.
     */
    int favs(String path) {
        Cursor c = a.getContentResolver().query(Uri.parse("content://com.evtano.meilleurescitations.v2.provider/favorite" + path), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Counts AppLoadingState events, and only while quiet() keeps this object registered.
     */
    int loads;

    /**
     * The bus finds this handler by its annotation and parameter type; the method name plays no
     * part.
     */
    @Subscribe
    public void on(AppLoadingState s) {
        loads++;
    }

    /**
     * Listens only while settling, and asserts that no loading event arrived, so the action before
     * it started no reload.
     */
    void quiet() throws Exception {
        loads = 0;
        BusProvider.getBus().register(this);
        TestSupport.settle();
        BusProvider.getBus().unregister(this);
        assertEquals(0, loads);
    }

    // The SearchView query filters the list by text or by quote id, and says when nothing matches (a "/" too).
    @Test
    public void searchByTextOrId() throws Exception {
        start(9);
        open(9, 25);
        search("pirate", 1);
        // Only quote 9016 contains the word, so exactly one row remains.
        assertEquals(Arrays.asList(text(9016)), texts());
        // An all-digit query here matches quote 9020 by id, unlike on the Favoris card.
        search("9020", 1);
        assertEquals(Arrays.asList(text(9020)), texts());
        search("1/2", 0);
        empty("Aucun résultat pour cette recherche.");
        quiet();
        // An empty query brings back all 25 rows.
        search("", 25);
    }

    // A reset loader takes every row off the list.
    @Test
    public void loaderResetEmptiesList() throws Exception {
        start(9);
        open(9, 25);
        ((com.evtano.meilleurescitations.fragment.QuotesFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).onLoaderReset(null);
        TestSupport.settle();
        // After the reset no rows stay attached, even though 25 were shown before.
        assertEquals(0, rv().getChildCount());
    }

    // The heart stores the favourite and the list follows, so a second tap removes it.
    @Test
    public void heartTogglesFavourite() throws Exception {
        start(9);
        open(9, 25);
        heart(0);
        // The favourite is stored per app, so the count under "/9" goes from 0 to 1.
        assertEquals(1, favs("/9"));
        assertTrue(row(0).findViewById(R.id.social_favorite).isSelected());
        heart(0);
        assertEquals(0, favs("/9"));
        assertFalse(row(0).findViewById(R.id.social_favorite).isSelected());
    }

    // The favourites-only filter of an app, its empty texts, and the bookmark item it hides.
    @Test
    public void favouritesFilter() throws Exception {
        start(9);
        open(9, 25);
        // The list runs from the newest id down, so row 0 is 9025 and row 1 is 9024, which is why
        // the filter then shows text(9024).
        heart(1);
        menu(R.id.action_favorite);
        until(1);
        assertEquals(Arrays.asList(text(9024)), texts());
        // Favourites mode hides the bookmark action and turns off pull-to-refresh.
        assertFalse(item(R.id.action_goto_bookmark).isVisible());
        assertFalse(a.findViewById(R.id.swipe_refresh_layout).isEnabled());
        search("zzz", 0);
        empty("Aucun favori ne correspond à cette recherche.");
        search("", 1);
        // Un-hearting the only favourite empties the filtered list, which gives the "no favourites
        // yet" text instead of the search one.
        heart(0);
        until(0);
        empty("Vous n'avez pas encore de favoris.");
        quiet();
        // A second tap on the same item leaves favourites mode: 25 rows return and refresh works
        // again.
        menu(R.id.action_favorite);
        until(25);
        assertTrue(a.findViewById(R.id.swipe_refresh_layout).isEnabled());
    }

    // The "Favoris" card gathers the favourites of the selected apps, follows changes, and is searchable (digits are text, not an app id).
    @Test
    public void favorisCard() throws Exception {
        start(9, 2);
        open(-1, 0);
        empty("Vous n'avez pas encore de favoris.");
        // Favourites are set through the share manager rather than by tapping, and the card
        // follows without being reopened.
        a.getShareManager().toggleFavorite(9025, false);
        a.getShareManager().toggleFavorite(2022, false);
        until(2);
        // The rows keep the order 9025 then 2022, across two apps.
        assertEquals(Arrays.asList(text(9025), text(2022)), texts());
        search("24", 1);
        assertEquals(Arrays.asList(text(2022)), texts());
    }

    // "Au hasard" shows three quotes of the selected apps; shuffle is offered and draws again; its heart toggles.
    @Test
    public void randomCardShuffles() throws Exception {
        start(9, 2);
        open(-2, 3);
        assertTrue(item(R.id.action_shuffle).isVisible());
        assertFalse(item(R.id.action_search).isVisible());
        List<String> first = texts();
        assertEquals(3, new HashSet<>(first).size());
        // A new draw can repeat the same three quotes, so it shuffles up to five times until the
        // rows change.
        for (int i = 0; i < 5 && texts().equals(first); i++) menu(R.id.action_shuffle);
        assertNotEquals(first, texts());
        heart(0);
        // Counted over all apps, as the random card mixes apps 9 and 2.
        assertEquals(1, favs(""));
        heart(0);
        assertEquals(0, favs(""));
        assertFalse(row(0).findViewById(R.id.social_favorite).isSelected());
    }

    // "Ma sélection" lists every quote of the selected apps, searchable; its checkbox stays disabled.
    @Test
    public void selectionCardAndPremiumCheckbox() throws Exception {
        start(9, 2);
        // Twenty rows means ten from each of the two selected apps.
        open(-3, 20);
        search("chats", 1);
        assertEquals(Arrays.asList(text(2017)), texts());
        // The extra makes the settings activity open straight on the dashboard fragment, with no
        // header list.
        Intent i = new Intent(a, SettingsActivity.class).putExtra(":android:show_fragment", DashboardPreferenceFragment.class.getName());
        SettingsActivity s = TestSupport.launch(SettingsActivity.class, i).get();
        PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().getFragments().get(0);
        Preference c = f.findPreference("app_selected_-3");
        assertEquals("Ma sélection (Premium)", c.getTitle());
        assertFalse(c.isEnabled());
        assertTrue(f.findPreference("app_selected_9").isEnabled());
    }

    // Long-press sets the bookmark and its marker, moves it, and unsets it; without one a toast says how.
    @Test
    public void longPressBookmark() throws Exception {
        start(9);
        open(9, 25);
        menu(R.id.action_goto_bookmark);
        assertEquals("Pour définir un marque page maintenez votre doigt appuyé sur une citation.", ShadowToast.getTextOfLatestToast());
        row(0).performLongClick();
        // The bookmark is stored as a quote id: row 0 holds 9025.
        assertEquals(9025, p.getLong("bookmark_app_9", 0));
        assertTrue(row(0).findViewById(R.id.bookmark).isShown());
        row(1).performLongClick();
        // Settles so that both the old row and the new row redraw their markers.
        TestSupport.settle();
        assertEquals(9024, p.getLong("bookmark_app_9", 0));
        assertFalse(row(0).findViewById(R.id.bookmark).isShown());
        assertTrue(row(1).findViewById(R.id.bookmark).isShown());
        row(1).performLongClick();
        // A long press on the row that is already bookmarked removes the key altogether rather
        // than storing another id.
        assertFalse(p.contains("bookmark_app_9"));
        assertFalse(row(1).findViewById(R.id.bookmark).isShown());
    }

    // "go to bookmark" scrolls the list to the bookmarked quote.
    @Test
    public void goToBookmarkScrolls() throws Exception {
        // With 25 rows, newest first, quote 9001 is the last one and starts off screen.
        p.edit().putLong("bookmark_app_9", 9001).commit();
        start(9);
        open(9, 25);
        assertFalse(texts().contains(text(9001)));
        menu(R.id.action_goto_bookmark);
        // texts() only sees the visible rows, so a valid index shows the scroll brought 9001 on
        // screen.
        int i = texts().indexOf(text(9001));
        assertTrue(row(i).findViewById(R.id.bookmark).isShown());
    }

    // The go-to-position seek bar scrolls the list and shows the position.
    @Test
    public void goToPositionScrolls() throws Exception {
        start(9);
        open(9, 25);
        menu(R.id.action_goto_position);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.seekbar)).setProgress(24);
        // Progress 24 is reported as "24 sur 25" and brings 9001, the last row, into view.
        assertTrue(texts().contains(text(9001)));
        assertEquals("24 sur 25", ((TextView) d.findViewById(R.id.text)).getText().toString());
    }
}
