/*
 * Connects android.widget.Filter to a cursor-backed client. The query runs through the client on
 * the filter's worker thread, and the resulting cursor goes back to the client on the UI thread,
 * which swaps it in.
 */
package com.evtano.meilleurescitations.adapter;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {

    interface CursorFilterClient {
        Cursor runQueryOnBackgroundThread(CharSequence constraint);
        CharSequence convertToString(Cursor cursor);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

    CursorFilterClient client;

    CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    /**
     * A null cursor gives an empty result with count 0, which publishResults then ignores.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        Cursor cursor = client.runQueryOnBackgroundThread(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /**
     * The client keeps its cursor when the query returned null or that same cursor, so nothing is
     * swapped or closed.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

        Cursor oldCursor = client.getCursor();

        if (results.values != null && results.values != oldCursor) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
