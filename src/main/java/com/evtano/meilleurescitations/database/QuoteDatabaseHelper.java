/*
 * Opens the app's single SQLite database through one shared helper and runs the queries on the
 * content table that ContentSchema creates and upgrades. Methods return either plain values or
 * open Cursors, and callers must close the cursors they receive. Site lists for IN clauses are put
 * into the SQL text as given, so they must already be comma-separated site ids such as "1,4".
 */
package com.evtano.meilleurescitations.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class QuoteDatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "meilleurescitations.db";
    private static final int VERSION = 2;

    private static QuoteDatabaseHelper instance = null;

    private QuoteDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * The first call creates the helper with its context; later calls return that same helper and
     * ignore their context argument.
     */
    public static QuoteDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QuoteDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ContentSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ContentSchema.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Retrieves the last id available
     * @return -1 if no id was ever added
     */
    public long getLastId(int idSite){
        String[] whereValues = { String.valueOf(idSite) };
        // Sorting by id descending with a limit of 1 gives the largest id for the site; for stored
        // ids 10, 42 and 17 this returns 42, and getFirstId returns 10.
        Cursor cursor = getReadableDatabase().query("content", new String[]{"id"}, "id_site = ?", whereValues, null, null, "id DESC", "1");
        if(!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }
        long lastId = cursor.getLong(0);
        cursor.close();
        return lastId;
    }

    /**
     * Retrieves the first id available
     * @return -1 if no id was ever added
     */
    public long getFirstId(int idSite){
        String[] whereValues = { String.valueOf(idSite) };
        Cursor cursor = getReadableDatabase().query("content", new String[]{"id"}, "id_site = ?", whereValues, null, null, "id ASC", "1");
        if(!cursor.moveToFirst()) {
            cursor.close();
            return -1;
        }
        long firstId = cursor.getLong(0);
        cursor.close();
        return firstId;
    }


    /**
     * Gets the unread counts, SparseArray contains:
     * < id_site, unread_count>
     */
    public SparseArray<Long> getUnreadCounts() {
        SparseArray<Long> array = new SparseArray<>();
        // Only rows with read = 0 are counted, so a site with no unread quotes has no entry and
        // the array's get returns null for it.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id_site, count(read) FROM content WHERE read = 0 GROUP BY id_site", null);
        while (cursor.moveToNext()) {
            int idSite = cursor.getInt(0);
            long unreadCount = cursor.getLong(1);
            array.put(idSite, unreadCount);
        }
        cursor.close();
        return array;
    }

    public void markAsRead(int idSite) {
        String whereClause = "";
        List<String> whereValues = new ArrayList<>();
        // -3 marks every site as read
        if (idSite != -3) {
            whereClause = " WHERE id_site = ?";
            whereValues.add(String.valueOf(idSite));
        }

        // For -3 the statement has no placeholder and the bind array is empty; otherwise the
        // single site id fills the one placeholder.
        String sql = !whereClause.isEmpty() ? "UPDATE content SET read = 1" + whereClause : "UPDATE content SET read = 1";
        getWritableDatabase().execSQL(sql, whereValues.toArray());
    }

    public int getQuoteCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(id) FROM content", null);
        // COUNT yields one row even on an empty table; the fallback 0 covers a cursor with no row.
        int count = (cursor.moveToFirst() ? cursor.getInt(0) : 0);
        cursor.close();
        return count;
    }

    public Cursor searchQuotesForSite(int id_site, String keywords, boolean just_favorites) {
        String whereClause = "";
        String[] whereValues = { String.valueOf(id_site) };

        if (keywords != null) {
            // Keywords match either as a substring of the text or exactly as a quote id, so "12"
            // finds texts containing "12" and quote 12; the bind order site, pattern, keywords
            // matches the three placeholders.
            whereClause += " AND " + "(" + "text" + " LIKE ?" + " OR " + "id" + " = ?)";
            whereValues = new String[] { String.valueOf(id_site), "%" + keywords + "%", keywords };
        }

        if (just_favorites) {
            whereClause += " AND favorite = 1";
        }

        // With no keywords the query has only the site placeholder, matching the one-element bind
        // array.
        String sql = "SELECT * FROM content WHERE id_site = ?" + " "
                + whereClause + " ORDER BY id DESC";

        Cursor cursor = getReadableDatabase().rawQuery(sql, whereValues);

        return cursor;
    }

    public Cursor searchFavorites(String sites_list, String keywords) {
        String whereClause = "";
        String[] whereValues = new String[0];

        if (keywords != null) {
            whereClause += " AND text LIKE ?";
            whereValues = new String[] { "%" + keywords + "%" };
        }

        // Only favorites of the listed sites are returned, newest id first, optionally filtered by
        // a substring of the text.
        String sql = "SELECT * FROM content WHERE id_site IN (" + sites_list + ") AND favorite"
                + " = 1 " + whereClause + " ORDER BY id DESC";

        Cursor cursor = getReadableDatabase().rawQuery(sql, whereValues);

        return cursor;
    }

    public Cursor getRandomQuotes(String sites_list) {
        // Returns at most three rows chosen at random from the listed sites, fewer when they hold
        // fewer quotes.
        String sql = "SELECT * FROM content WHERE id_site IN (" + sites_list + ") ORDER BY RANDOM() LIMIT 3";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        return cursor;
    }

    public Cursor getRandomQuote(String sites_list) {
        // Only id, id_site and text are selected, in that order, so callers read them at column
        // indexes 0, 1 and 2.
        String sql = "SELECT id, id_site, text FROM content WHERE id_site IN (" + sites_list + ") ORDER BY RANDOM() LIMIT 1";

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        return cursor;
    }

    public Cursor searchQuotesForSites(String sites, String keywords) {
        String whereClause = "";
        String[] whereValues = new String[0];

        if (keywords != null) {
            whereClause += " AND text LIKE ?";
            whereValues = new String[] { "%" + keywords + "%" };
        }

        String sql = "SELECT * FROM content WHERE id_site IN (" + sites + ") " + whereClause + " ORDER BY id"
                + " DESC";

        Cursor cursor = getReadableDatabase().rawQuery(sql, whereValues);

        return cursor;
    }
}
