/*
 * Serves quote and favorite cursors through a content URI scheme and lets callers update rows of
 * the content table. A static UriMatcher routes each query URI to a QuoteDatabaseHelper search.
 * Site ids and keywords come from path segments, and the app list comes from default shared
 * preferences under "app_list". Every notifying cursor watches favoriteUri, so an update through
 * that URI, which notifies when rows change, lets open lists refresh. onCreate must run first so
 * the helper and preferences exist.
 */
package com.evtano.meilleurescitations.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;

public class AppContentProvider extends ContentProvider {

    // routing variables
    private static final UriMatcher uriMatcher;
    /**
     * Route codes returned by uriMatcher; each maps one path pattern to one branch of query or
     * update.
     */
    private static final int SEARCH_ALL = 1;
    private static final int SEARCH_SITE = 2;
    private static final int FAVORITE_SITE = 3;
    private static final int SEARCH_SITE_KEYWORD = 4;
    private static final int FAVORITE_SITE_KEYWORD = 5;
    private static final int SEARCH_ALL_SITES = 6;
    private static final int SEARCH_ALL_SITES_KEYWORD = 7;
    private static final int FAVORITE_ALL_SITES = 8;
    private static final int FAVORITE_ALL_SITES_KEYWORD = 9;
    private static final int SEARCH_ALL_RANDOM = 10;
    private static final int SEARCH_ALL_UNREAD = 11;

    static {
        // Offers all the routing operations
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // to get quotes
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes", SEARCH_ALL);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/read", SEARCH_ALL_UNREAD);
        // "#" matches only digits, so "quotes/random" and "quotes/all" fall through to their own
        // patterns instead of this one.
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/#", SEARCH_SITE);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/random", SEARCH_ALL_RANDOM);
        // Example: "quotes/3/love" matches here, giving site 3 and keyword "love".
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/#/*", SEARCH_SITE_KEYWORD);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/all", SEARCH_ALL_SITES);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "quotes/all/*", SEARCH_ALL_SITES_KEYWORD);
        // to get favorites
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "favorite/#", FAVORITE_SITE);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "favorite/#/*", FAVORITE_SITE_KEYWORD);
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "favorite", FAVORITE_ALL_SITES);
        // Registered before favorite/*: "all" then never reads as a keyword, nor digits as a site.
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "favorite/all/*", FAVORITE_ALL_SITES_KEYWORD);
        // Any other single segment after "favorite" is read as a keyword across all listed sites.
        uriMatcher.addURI("com.evtano.meilleurescitations.v2.provider", "favorite/*", FAVORITE_ALL_SITES_KEYWORD);
    }

    // database
    private QuoteDatabaseHelper database;
    private SharedPreferences preferences;

    // Uri
    public static final Uri quotesUri = Uri.parse("content://com.evtano.meilleurescitations.v2.provider/quotes");
    /**
     * update accepts only this URI and favoriteUri; query returns null for it.
     */
    public static final Uri readUri = Uri.parse("content://com.evtano.meilleurescitations.v2.provider/quotes/read");
    public static final Uri randomUri = Uri.parse("content://com.evtano.meilleurescitations.v2.provider/quotes/random");
    /**
     * Every notifying cursor is registered on this URI, whatever URI produced it.
     */
    public static final Uri favoriteUri = Uri.parse("content://com.evtano.meilleurescitations.v2.provider/favorite");

    /**
     * Initialize the content provider.
     */
    @Override
    public boolean onCreate() {
        database = QuoteDatabaseHelper.getInstance(getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        return false;
    }

    /**
     * Query quotes or favorites matching the uri
     *
     * @return a cursor containing the results of the query
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Decides whether the returned cursor is tied to favoriteUri for change notifications.
        boolean notify = true;
        // Stays null for "quotes", "quotes/read" and unmatched URIs, since no branch handles them,
        // and that null is returned.
        Cursor cursor = null;
        int siteId;
        String keyword;

        // Use UriMatcher to determine what kind of request it is.
        switch (uriMatcher.match(uri)) {

            case SEARCH_SITE:
                siteId = getSiteId(uri);
                cursor = database.searchQuotesForSite(siteId, null, false);
                break;

            case FAVORITE_SITE:
                siteId = getSiteId(uri);
                cursor = database.searchQuotesForSite(siteId, null, true);
                break;

            case SEARCH_SITE_KEYWORD:
                siteId = getSiteId(uri);
                keyword = getLastPathSegment(uri);
                cursor = database.searchQuotesForSite(siteId, keyword, false);
                break;

            case FAVORITE_SITE_KEYWORD:
                siteId = getSiteId(uri);
                keyword = getLastPathSegment(uri);
                cursor = database.searchQuotesForSite(siteId, keyword, true);
                break;

            case SEARCH_ALL_SITES:
                // The stored app list, or "" when unset, scopes the search to the apps listed in
                // preferences.
                cursor = database.searchQuotesForSites(preferences.getString("app_list", ""), null);
                break;

            case SEARCH_ALL_SITES_KEYWORD:
                keyword = getLastPathSegment(uri);
                cursor = database.searchQuotesForSites(preferences.getString("app_list", ""), keyword);
                break;

            case FAVORITE_ALL_SITES:
                cursor = database.searchFavorites(preferences.getString("app_list", ""), null);
                break;

            case FAVORITE_ALL_SITES_KEYWORD:
                keyword = getLastPathSegment(uri);
                cursor = database.searchFavorites(preferences.getString("app_list", ""), keyword);
                break;

            case SEARCH_ALL_RANDOM:
                cursor = database.getRandomQuotes(preferences.getString("app_list", ""));
                // Random picks skip notification, so a data change does not mark this cursor for
                // requery.
                notify = false;
                break;

        }

        // The URI is favoriteUri for every search, so callers hear of changes notified on that URI
        // rather than on the query URI.
        if (cursor != null && notify) cursor.setNotificationUri(getContext().getContentResolver(),
                favoriteUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Update a content values
     *
     * @return number of rows changed
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = database.getWritableDatabase();
        int updateCount = 0;
        switch (uriMatcher.match(uri)) {

            case FAVORITE_ALL_SITES:
            // Both URIs update the same "content" table with the caller's where clause; the URI
            // only decides which URI is notified.
            case SEARCH_ALL_UNREAD:
                updateCount = db.update("content", values, where, whereArgs);
                // Notifying only when rows changed avoids waking observers for no-op updates;
                // false asks for no network sync.
                if (updateCount > 0) getContext().getContentResolver().notifyChange(uri, null, false);
                break;

            default:
                // Every other route, including the query-only ones, is rejected.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return updateCount;
    }

    /**
     * Get the numeric id from the second path segment of the uri
     *
     * @return the id, or 0 if it is not a number
     */
    private int getSiteId(Uri uri) {
        // Routes that call this always have at least two segments. Example: "quotes/12/love" has
        // segments quotes, 12 and love, so this reads "12".
        String siteId = uri.getPathSegments().get(1);

        if (siteId != null) {
            try {
                return Integer.parseInt(siteId);
            } catch (NumberFormatException e) {
                Log.e("AppContentProvider", "Number Format Exception : " + e);
            }
        }

        // Digits too large for an int, such as 9999999999, pass the "#" pattern but fail parsing
        // and end here as 0.
        return 0;
    }

    /**
     * Get the last part of the uri
     *
     * @return the string of the last path segment
     */
    private String getLastPathSegment(Uri uri) {
        // Example: "favorite/all/peace" yields "peace", decoded by Uri.
        return uri.getLastPathSegment();
    }
}
