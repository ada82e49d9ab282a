/*
 * Base RecyclerView adapter that shows the rows of one Cursor and takes item ids from its "_id"
 * column. swapCursor replaces the cursor and notifies observers, and changeCursor also closes the
 * replaced one. When filtering, CursorFilter calls back into runQueryOnBackgroundThread and
 * changeCursor.
 */
package com.evtano.meilleurescitations.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    /**
     * False while no cursor is held, so counts and ids read as zero.
     */
    private boolean dataValid;
    private int rowIdColumn;
    private Cursor cursor;
    private CursorFilter filter;
    private FilterQueryProvider filterQueryProvider;

    public CursorRecyclerAdapter(Cursor c) {
        setCursor(c);
    }

    /**
     * Used by the constructor. It sets state without notifying observers and throws if a non-null
     * cursor lacks an "_id" column.
     */
    void setCursor(Cursor cursor) {

        boolean cursorPresent = cursor != null;

        this.cursor = cursor;
        this.dataValid = cursorPresent;
        this.rowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    @Override
    public int getItemCount() {
        return (dataValid && cursor != null) ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {

        if (dataValid && cursor != null && cursor.moveToPosition(position)){
            return  getCursor().getLong(rowIdColumn);
        }

        return 0;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Nothing is closed when swapCursor returns null. That includes passing the current cursor
     * again, so a cursor still on screen is not closed.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Returns the replaced cursor still open. The old count is read before the field changes, so
     * clearing a 12-row cursor reports removal of positions 0 to 11.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }

        Cursor oldCursor = cursor;
        int oldCount = getItemCount();
        cursor = newCursor;

        if (newCursor != null) {
            // notify the observers about the new cursor
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyItemRangeRemoved(0, oldCount);
        }
        return oldCursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Without a provider the current cursor comes back, so CursorFilter sees the same cursor and
     * changes nothing.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (filterQueryProvider != null) {
            return filterQueryProvider.runQuery(constraint);
        }

        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    public boolean isDataValid() {
        return dataValid;
    }

}
