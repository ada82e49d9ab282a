/*
 * Tests AppContentProvider through the ContentResolver against six quote rows written before each
 * test. The ids helper queries a path under the provider's authority and joins the id column in
 * cursor order, so each assertion checks both which rows come back and their order, newest id
 * first. The "all" and "favorite" paths without a site depend on the app_list preference. The
 * update test watches provider notifications with a ContentObserver. The database singleton and
 * preferences are reset after each test.
 */
package com.evtano.meilleurescitations;

import static com.evtano.meilleurescitations.provider.AppContentProvider.*;
import static org.junit.Assert.*;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    @Before
    public void rows() {
        // Columns are id, id_site, text and favorite, and read is always 0. The favourites are
        // 1002, 1003, 2001 and 4001.
        Object[][] rows = {{1001, 1, "Le soleil brille", 0}, {1002, 1, "La pluie tombe", 1},
                {1003, 1, "Un soleil 42", 1}, {1004, 1, "Rien", 0}, {2001, 2, "Soleil couchant", 1},
                {4001, 4, "Autre soleil", 1}};
        for (Object[] r : rows)
            QuoteDatabaseHelper.getInstance(ctx).getWritableDatabase().execSQL(
                    "insert into content(id,id_site,text,favorite,read) values(?,?,?,?,0)", r);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Ids are joined with commas, and a query with no rows gives "".
     */
    private String ids(String path) {
        Cursor c = cr.query(Uri.parse("content://com.evtano.meilleurescitations.v2.provider/" + path),
                null, null, null, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(s.length() > 0 ? "," : "").append(c.getLong(c.getColumnIndex("id")));
        c.close();
        return s.toString();
    }

    // Every query uri, per site, with keyword (text or exact id), favourites, app_list sites, random
    @Test
    public void queries() {
        // With no app_list yet, quotes/all returns nothing.
        assertEquals("", ids("quotes/all"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("app_list", "1,2").apply();
        // Site 1 rows come back by descending id.
        assertEquals("1004,1003,1002,1001", ids("quotes/1"));
        assertEquals("1003,1001", ids("quotes/1/soleil"));
        // "42" matches text ("Un soleil 42"), while "1002" on the next line matches the id itself.
        assertEquals("1003", ids("quotes/1/42"));
        assertEquals("1002", ids("quotes/1/1002"));
        assertEquals("1003,1002", ids("favorite/1"));
        assertEquals("1003", ids("favorite/1/soleil"));
        // Site 4 is not in app_list "1,2", so 4001 is left out here and in every favourite query
        // below.
        assertEquals("2001,1004,1003,1002,1001", ids("quotes/all"));
        assertEquals("2001,1003,1001", ids("quotes/all/soleil"));
        assertEquals("2001,1003,1002", ids("favorite"));
        assertEquals("2001,1003", ids("favorite/soleil"));
        // Random order cannot be compared exactly. The pattern checks nine times that three ids
        // from sites 1 or 2 come back.
        for (int i = 0; i < 9; i++) assertTrue(ids("quotes/random").matches("[12]\\d{3}(,[12]\\d{3}){2}"));
        // A site quotes query registers favoriteUri as its notification uri.
        assertEquals(favoriteUri,
                cr.query(Uri.parse(quotesUri + "/1"), null, null, null, null).getNotificationUri());
    }

    // Favourite and read updates store, count rows, notify that uri only when rows changed; other uris refused
    @Test
    public void updates() {
        final List<Uri> seen = new ArrayList<>();
        // A null Handler makes onChange run on the thread that notifies.
        ContentObserver obs = new ContentObserver(null) {
            @Override
            public void onChange(boolean self, Uri uri) {
                seen.add(uri);
            }
        };
        // true also delivers changes notified on uris below these two.
        cr.registerContentObserver(favoriteUri, true, obs);
        cr.registerContentObserver(readUri, true, obs);
        ContentValues fav = new ContentValues();
        fav.put("favorite", 1);
        assertEquals(1, cr.update(favoriteUri, fav, "id = ?", new String[]{"1001"}));
        assertEquals("1003,1002,1001", ids("favorite/1"));
        assertEquals(Collections.singletonList(favoriteUri), seen);
        seen.clear();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // All four site 1 rows are set read, and the changed-row count is returned.
        assertEquals(4, cr.update(readUri, read, "id_site = ?", new String[]{"1"}));
        assertEquals(Collections.singletonList(readUri), seen);
        assertNull(QuoteDatabaseHelper.getInstance(ctx).getUnreadCounts().get(1));
        seen.clear();
        // Site 7 has no rows, so 0 rows change and no notification is sent.
        assertEquals(0, cr.update(readUri, read, "id_site = ?", new String[]{"7"}));
        assertTrue(seen.isEmpty());
        try {
            // The quotes uri only supports queries, and updating it throws
            // IllegalArgumentException.
            cr.update(Uri.parse(quotesUri + "/1"), fav, null, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("Unknown URI"));
        }
    }
}
