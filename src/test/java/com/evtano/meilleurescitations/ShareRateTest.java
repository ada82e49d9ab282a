/*
 * Robolectric checks of sharing and rating from MainActivity. launch() selects app 9, grants
 * INTERNET, starts the activity and waits until the provider returns at least ten quotes for it.
 * openList() posts IntHolder(9) and waits for a new RecyclerView whose row 2 is bound. item() runs
 * the looper, forces a 1080x1920 layout and returns the row view at an adapter position. click()
 * taps a child view and returns the next started intent, or null when nothing started.
 */
package com.evtano.meilleurescitations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.provider.AppContentProvider;
import com.evtano.meilleurescitations.util.BusProvider;
import com.evtano.meilleurescitations.util.IntHolder;
import com.evtano.meilleurescitations.view.ShareDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareRateTest {
    /**
     * One day in milliseconds, used to move "first_time_open" back in time.
     */
    private static final long DAY = 86400000L;
    private MainActivity act;
    private RecyclerView rv;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity launch() throws Exception {
        prefs().edit().putBoolean("app_selected_9", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        act = TestSupport.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        TestSupport.waitFor(() -> {
            // The cursor is closed on every poll; at least ten rows is enough here, unlike an
            // exact count.
            try (Cursor c = act.getContentResolver().query(Uri.parse(AppContentProvider.quotesUri + "/9"), null, null, null, null)) {
                return c.getCount() >= 10;
            }
        });
        return act;
    }

    private void openList() throws Exception {
        // Remembers the current list so that a second openList waits for a new RecyclerView
        // instead of returning the old one at once.
        RecyclerView old = rv;
        BusProvider.getBus().post(new IntHolder(9));
        TestSupport.waitFor(() -> {
            rv = act.findViewById(R.id.recyclerview);
            // Row 2 must be bound, so at least three rows are laid out before any check reads rows
            // 0 and 1.
            return rv != null && rv != old && item(2) != null;
        });
    }

    private View item(int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Gives null for a position that is not laid out; text() would then throw, so callers read
        // rows only after openList.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    private String text(int pos) {
        return ((TextView) item(pos).findViewById(R.id.text)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click sees only what it
     * started itself.
     */
    private Intent click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Registers a resolvable ACTION_SEND text/plain target for the package; without it the app
     * counts as not installed.
     */
    private void install(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), ri);
    }

    // Each social bar button sends the quote to its app, Facebook via clipboard and ShareDialog.
    @Test
    public void socialBarSharesQuote() throws Exception {
        launch();
        openList();
        String quote = text(0);
        // The two arrays pair by index: button i must target package i.
        int[] ids = {R.id.social_whatsapp, R.id.social_twitter, R.id.social_googleplus, R.id.social_messenger};
        String[] pkgs = {"com.whatsapp", "com.twitter.android", "com.google.android.apps.plus", "com.facebook.orca"};
        for (int i = 0; i < ids.length; i++) {
            install(pkgs[i]);
            Intent sent = click(item(0), ids[i]);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("text/plain", sent.getType());
            assertEquals(pkgs[i], sent.getPackage());
            assertEquals(quote, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // The generic share wraps the SEND intent in a chooser, so the text is read from
        // EXTRA_INTENT.
        Intent chooser = click(item(0), R.id.social_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(quote, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Intent fb = click(item(0), R.id.social_facebook);
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The quote is placed on the clipboard before the social app's activity starts.
        assertEquals(quote, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
    }

    // A missing network app gives a French toast and starts nothing.
    @Test
    public void missingAppShowsToast() throws Exception {
        launch();
        openList();
        // Nothing was installed in this check, so each tap starts no activity and only shows a
        // toast.
        assertNull(click(item(0), R.id.social_twitter));
        assertEquals("L'application Twitter n'est pas installée sur votre appareil.", ShadowToast.getTextOfLatestToast());
        assertNull(click(item(0), R.id.social_whatsapp));
        assertEquals("L'application WhatsApp n'est pas installée sur votre appareil.", ShadowToast.getTextOfLatestToast());
    }

    // Networks switched off before the first bar is built are hidden; settings are read once.
    @Test
    public void switchedOffNetworkHidden() throws Exception {
        prefs().edit().putBoolean("share_twitter", false).commit();
        launch();
        openList();
        assertEquals(View.GONE, item(0).findViewById(R.id.social_twitter).getVisibility());
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.social_facebook).getVisibility());
        // These changes come after the first bar was built, and the new list still shows the old
        // settings.
        prefs().edit().putBoolean("share_twitter", true).putBoolean("share_facebook", false).commit();
        openList();
        assertEquals(View.GONE, item(1).findViewById(R.id.social_twitter).getVisibility());
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.social_facebook).getVisibility());
    }

    /**
     * Selects the menu item directly, then runs pending transactions so the "recommend" dialog
     * fragment exists. findViewById on the button finds the button itself, so click taps Ok.
     */
    private Intent recommend(int choice) {
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_recommend));
        act.getSupportFragmentManager().executePendingTransactions();
        AlertDialog d = (AlertDialog) ((ShareDialogFragment) act.getSupportFragmentManager()
                .findFragmentByTag("recommend")).getDialog();
        d.getListView().performItemClick(null, choice, choice);
        return click(d.getButton(AlertDialog.BUTTON_POSITIVE), android.R.id.button1);
    }

    // The recommend dialog's three choices each start their intent.
    @Test
    public void recommendDialogChoices() throws Exception {
        launch();
        String text = act.getString(R.string.recommend_text);
        // Choice 0 goes to the social app, 1 to a mailto SENDTO, and 2 to a chooser holding the
        // recommend text.
        assertEquals("com.facebook.FacebookActivity", recommend(0).getComponent().getClassName());
        Intent mail = recommend(1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Meilleures Citations", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent chooser = recommend(2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the rate dialog, sets the stars, and checks the Ok label before tapping it.
     */
    private Intent rate(float stars) {
        act.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.title).isShown());
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(stars);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bien sûr !", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return click(prompt.getButton(AlertDialog.BUTTON_POSITIVE), android.R.id.button1);
    }

    // The rate dialog asks its question and leads to the feedback e-mail below 4 stars and to the store from 4.
    @Test
    public void rateDialog() throws Exception {
        launch();
        // Three stars lead to the feedback e-mail, four to the store page.
        assertTrue(rate(3).getDataString().startsWith("mailto:feedback@mail.example"));
        assertEquals("market://details?id=com.evtano.meilleurescitations", rate(4).getDataString());
    }

    // The rate card shows after three days; like -> store and removed, dislike -> feedback.
    @Test
    public void rateCard() throws Exception {
        // Two days after the first opening, row 1 is still an ordinary quote with its social bar.
        prefs().edit().putLong("first_time_open", System.currentTimeMillis() - 2 * DAY).commit();
        launch();
        openList();
        assertNotNull(item(1).findViewById(R.id.social_layout));
        prefs().edit().putLong("first_time_open", System.currentTimeMillis() - 4 * DAY).commit();
        openList();
        assertEquals("Aimez-vous cette application ?", text(1));
        // The first "yes" starts nothing; it only moves the card on to the store question.
        assertNull(click(item(1), R.id.positive_button));
        assertEquals("Pourriez-vous nous noter sur Google Play ?", text(1));
        Intent store = click(item(1), R.id.positive_button);
        assertEquals("market://details?id=com.evtano.meilleurescitations", store.getDataString());
        // After the store opens the step is stored as 4, and row 1 is an ordinary quote again.
        assertEquals(4, prefs().getInt("recycler_rate_item_step", 0));
        assertNotNull(item(1).findViewById(R.id.social_layout));
        // Writing step 1 and reopening brings the card back at row 1, so the "no" path can be
        // checked.
        prefs().edit().putInt("recycler_rate_item_step", 1).commit();
        openList();
        assertNull(click(item(1), R.id.negative_button));
        assertEquals("Voudriez-vous nous dire ce qui ne va pas ?", text(1));
        Intent mail = click(item(1), R.id.positive_button);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@mail.example?subject="));
    }
}
