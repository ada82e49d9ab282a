/*
 * Writes a batch of API results into the content table as quotes for one site on a background
 * thread, then calls the optional listener on the UI thread. Each row gets the site id and read
 * flag given to the constructor. The shared helper singleton supplies the writable database, and
 * all inserts run inside one transaction, so the batch is stored together or not at all.
 */
package com.evtano.meilleurescitations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.evtano.meilleurescitations.model.ApiResult;
import com.evtano.meilleurescitations.model.Quote;

import java.util.List;

public class InsertQuotesTask extends AsyncTask<List<ApiResult.Result>, Void, Void> {

  private OnInsertFinishedListener listener;
  private Context context;

  private int siteId;
  private int read;

  public InsertQuotesTask(Context context, OnInsertFinishedListener listener, int idSite, int read) {
    this.context = context;
    this.listener = listener;
    this.siteId = idSite;
    this.read = read;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

  }

  @Override
  protected Void doInBackground(List<ApiResult.Result>... params) {

    // Importation des citations dans la base
    SQLiteDatabase db = QuoteDatabaseHelper.getInstance(context).getWritableDatabase();

    // OR IGNORE overrides the table's ON CONFLICT REPLACE, so a quote whose id is already stored
    // keeps its row, with its favorite and read marks.
    SQLiteStatement s = db
        .compileStatement("INSERT OR IGNORE INTO content('id', 'id_site', 'text', 'read')VALUES (?,?,?,?);");

    // On execute les insert
    db.beginTransaction();
    try {

      // Only the first list passed to execute is read; any further lists are ignored.
      for (ApiResult.Result result : params[0]) {
        Quote q = new Quote(result.id.longValue(), result.text);

        // One compiled statement is reused for every row, so its bindings are cleared before the
        // four values of the next quote are bound.
        s.clearBindings();
        s.bindLong(1, q.getId());
        s.bindLong(2, siteId);
        s.bindString(3, q.getText());
        s.bindLong(4, read);
        s.execute();
      }
      // Without this call endTransaction rolls back, so an exception on any row discards every
      // insert of the batch.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      s.close();
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (listener != null)
      listener.onFinished();
  }

  public interface OnInsertFinishedListener {

    void onFinished();
  }

}
