/*
 * Tests quote fetching end to end against TestSupport.SERVER, both through MainActivity and
 * through QuotesLoader and InsertQuotesTask directly. Network failures come from a Retrofit client
 * written into ApiManager's static service field by reflection. Its interceptor counts every call
 * in calls and throws for a set number of them. real keeps the first service seen so that tearDown
 * can put it back. done counts listener callbacks, so a test waits for a given number of finished
 * loads and then checks stored rows, unread counts or views.
 */
package com.evtano.meilleurescitations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.database.InsertQuotesTask;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.fragment.QuotesFragment;
import com.evtano.meilleurescitations.model.ApiResult;
import com.evtano.meilleurescitations.util.ApiManager;
import com.evtano.meilleurescitations.util.NotificationCard;
import com.evtano.meilleurescitations.util.QuotesLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class QuotesFetchTest {
    /**
     * Static, and captured only when still null, so a second failing() in one test never saves an
     * already replaced client as the original.
     */
    static Object real;
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * calls counts every request that reaches the interceptor, failed ones included; done counts
     * completion callbacks.
     */
    final AtomicInteger calls = new AtomicInteger(), done = new AtomicInteger();
    MainActivity a;

    @After
    public void tearDown() throws Exception {
        // The original service is restored before reset, so later tests fetch normally.
        if (real != null) setService(real);
        TestSupport.reset();
    }

    void setService(Object s) throws Exception {
        Field f = ApiManager.class.getDeclaredField("service");
        f.setAccessible(true);
        // The field is static, so null is passed as the target.
        f.set(null, s);
    }

    /**
     * The first `failures` calls throw IOException and the later ones go through. With failing(1),
     * call 1 fails and call 2 reaches the server. The counter keeps going below zero afterwards,
     * which still fails the > 0 test.
     */
    void failing(int failures) throws Exception {
        if (real == null) real = ApiManager.getService();
        AtomicInteger left = new AtomicInteger(failures);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(ch -> {
            calls.incrementAndGet();
            if (left.getAndDecrement() > 0) throw new IOException("hors ligne");
            return ch.proceed(ch.request());
        }).build();
        setService(new Retrofit.Builder().baseUrl(TestSupport.SERVER.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiManager.ApiManagerService.class));
    }

    void launch(int site) throws Exception {
        // commit makes the selection stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("app_selected_" + site, true).commit();
        a = TestSupport.launch(MainActivity.class, new Intent(ctx, MainActivity.class)).get();
        TestSupport.settle();
    }

    int rows(int site) {
        android.database.Cursor c = QuoteDatabaseHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("select count(*) from content where id_site=" + site, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    long unread(int site) {
        // Gives 0 when the site has no unread entry.
        return QuoteDatabaseHelper.getInstance(ctx).getUnreadCounts().get(site, 0L);
    }

    View card() {
        RecyclerView dash = a.findViewById(R.id.dashboard_recyclerview);
        return dash.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * The badge is on the dashboard card, so this first presses Back to leave the quotes list.
     * Callers must be on the list.
     */
    TextView badge() throws Exception {
        a.onBackPressed();
        TestSupport.settle();
        return card().findViewById(R.id.unread_count);
    }

    RecyclerView list() {
        return a.findViewById(R.id.recyclerview);
    }

    int count() {
        // Gives 0 while no quotes list exists, so waits can poll before the list opens.
        return list() == null ? 0 : list().getAdapter().getItemCount();
    }

    /**
     * Only rows that are laid out have a view holder, so the position must be on screen.
     */
    String text(int position) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    QuotesFragment fragment() {
        return (QuotesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    QuotesLoader loader() {
        // Each new loader increments done once each time it reports the end.
        return new QuotesLoader(ctx).setListener(done::incrementAndGet);
    }

    // A first opening shows the latest quotes, newest first, stored read (no badge after Back).
    @Test
    public void firstOpeningShowsLatestQuotes() throws Exception {
        TestSupport.SERVER.addQuote(1, "Tous les signes : la dernière prédiction du jour.");
        launch(1);
        card().performClick();
        // Waits for laid-out children too, since text(0) needs a view holder.
        TestSupport.waitFor(() -> count() > 0 && list().getChildCount() > 0);
        assertEquals("Tous les signes : la dernière prédiction du jour.", text(0));
        // GONE shows the fetched quotes were stored read.
        assertEquals(View.GONE, badge().getVisibility());
    }

    // Pull-to-refresh brings the newer quotes unread; the badge counts those not yet shown.
    @Test
    public void refreshAddsNewerQuotesCountedUntilShown() throws Exception {
        launch(4);
        // Waits for the dashboard's own fetch to store at least 10 site 4 rows.
        TestSupport.waitFor(() -> rows(4) >= 10);
        card().performClick();
        TestSupport.waitFor(() -> count() >= 10);
        int before;
        // Settles until the count stops changing, so the 12 added quotes are the only later
        // growth.
        do { before = count(); TestSupport.settle(); } while (count() != before); // older pages done
        for (int i = 1; i <= 12; i++) TestSupport.SERVER.addQuote(4, "Nouvelle VDM " + i);
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_layout);
        // The refresh state is set and onRefresh called directly, as a pull gesture would do.
        refresh.setRefreshing(true);
        fragment().onRefresh();
        int expected = before + 12;
        TestSupport.waitFor(() -> count() == expected && !refresh.isRefreshing());
        TestSupport.settle();
        assertEquals("Nouvelle VDM 12", text(0));
        // Only the rows on screen count as shown. If 7 are shown, the badge must read 12 - 7 = 5.
        int shown = list().getChildCount();
        assertTrue(shown > 0 && shown < 12);
        TextView badge = badge();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(12 - shown), badge.getText().toString());
    }

    // Scrolling to the end of the list loads the older quotes, down to the oldest one.
    @Test
    public void scrollingToTheEndLoadsOlderQuotes() throws Exception {
        launch(1);
        card().performClick();
        TestSupport.waitFor(() -> count() >= 10);
        TestSupport.settle();
        int before = count();
        // Jumping to the last row and then scrolling one pixel fires the scroll listener that asks
        // for older quotes.
        list().scrollToPosition(before - 1);
        list().scrollBy(0, 1);
        TestSupport.waitFor(() -> count() > before);
        TestSupport.settle();
        // Every stored site 1 row ends up in the list.
        assertEquals(rows(1), count());
        list().scrollToPosition(count() - 1);
        TestSupport.settle();
        assertEquals("Bélier : une belle surprise vous attend près de la boîte aux lettres.", text(count() - 1));
    }

    // Offline the list shows the no-connection card and refresh the dialog; back online it fetches.
    @Test
    public void offlineThenBackOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Every request fails, so nothing can be fetched while offline.
        failing(1000);
        launch(4);
        assertTrue(new NotificationCard(ctx).isOffline());
        View notif = a.findViewById(R.id.notification_card);
        assertEquals(View.VISIBLE, notif.getVisibility());
        assertEquals("Une connexion internet est nécessaire pour pouvoir télécharger le contenu.",
                ((TextView) a.findViewById(R.id.notif_text)).getText().toString());
        card().performClick();
        TestSupport.settle();
        assertEquals(0, count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.problem_cardview).getVisibility());
        assertEquals(a.getString(R.string.no_data_no_connection),
                ((TextView) a.findViewById(R.id.problem_text)).getText().toString());
        // Refreshing while offline shows an error dialog instead of fetching.
        fragment().onRefresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Aucune connexion internet n'est disponible. Vérifiez votre connexion puis réessayez.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Restoring the real service and the network, then broadcasting the change, must start a
        // fetch on its own.
        setService(real);
        shadowOf(cm).setActiveNetworkInfo(net);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> count() >= 10);
        assertEquals(View.GONE, notif.getVisibility());
    }

    // QuotesLoader: failures are retried up to the given count, and the listener hears the end in every mode.
    @Test
    public void loaderRetriesFailures() throws Exception {
        // One failure with a retry count of 1: the retry succeeds and stores 10 rows.
        failing(1);
        loader().loadQuotesAfter(4, 1);
        TestSupport.waitFor(() -> done.get() == 1);
        assertEquals(10, rows(4));
        TestSupport.SERVER.addQuote(4, "Encore une VDM");
        // A new client with one failure again, so the single added quote arrives after the retry.
        failing(1);
        loader().loadQuotesAfter(4, 1);
        TestSupport.waitFor(() -> done.get() == 2);
        assertEquals(11, rows(4));
        calls.set(0);
        // With every call failing and 2 retries, there are 1 + 2 = 3 calls. The listener is still
        // told of the end, and the rows stay at 11.
        failing(1000);
        loader().loadQuotesBefore(4, 2);
        TestSupport.waitFor(() -> done.get() == 3);
        TestSupport.settle();
        assertEquals(3, calls.get());
        assertEquals(11, rows(4));
    }

    // QuotesLoader: latest and before pages are stored read without following next; after pages unread, following next;
    // nothing older asked with nothing stored; a quote fetched again keeps its favourite mark.
    @Test
    public void loaderPageRules() throws Exception {
        QuotesLoader first = loader();
        // Nothing is stored yet, so only the "after" load fetches and done reaches 1.
        first.loadQuotesBefore(4, 5);
        first.loadQuotesAfter(4, 5);
        TestSupport.waitFor(() -> done.get() == 1);
        assertEquals(10, rows(4));
        // The first page is stored read.
        assertEquals(0, unread(4));
        for (int i = 1; i <= 12; i++) TestSupport.SERVER.addQuote(4, "VDM du jour " + i);
        loader().loadQuotesAfter(4, 5);
        TestSupport.waitFor(() -> done.get() == 2);
        // 12 new quotes follow the after pages: 10 + 12 = 22 rows, all 12 unread.
        assertEquals(22, rows(4));
        assertEquals(12, unread(4));
        loader().loadQuotesBefore(4, 5);
        TestSupport.waitFor(() -> done.get() == 3);
        TestSupport.settle();
        // An older page of 10 is stored read, giving 32 rows with unread still 12.
        assertEquals(32, rows(4));
        assertEquals(12, unread(4));
        QuoteDatabaseHelper db = QuoteDatabaseHelper.getInstance(ctx);
        // Result is an inner class, so it is built from an ApiResult instance.
        ApiResult.Result again = new ApiResult().new Result();
        again.id = db.getLastId(4);
        again.text = "VDM du jour 12";
        // The newest site 4 row is marked favourite directly in SQL before it is inserted again.
        db.getWritableDatabase().execSQL("update content set favorite = 1 where id = ?", new Object[]{again.id});
        new InsertQuotesTask(ctx, done::incrementAndGet, 4, 0).execute(Collections.singletonList(again));
        TestSupport.waitFor(() -> done.get() == 4);
        // Exactly one favourite remains for site 4 after the same id is stored again.
        assertEquals(1, db.searchFavorites("4", null).getCount());
    }
}
