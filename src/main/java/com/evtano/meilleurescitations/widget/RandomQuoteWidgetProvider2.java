/*
 * Shows a random quote in widgets built from widget_random_quote_layout2, with logic matching
 * RandomQuoteWidgetProvider but a dedicated refresh button. onUpdate and refreshAllWidgets inflate
 * that layout for every widget id of this class and fill it through updateWidgetViews.
 * updateWidgetViews loads a quote through this class's own loadQuote and sets two taps:
 * action_refresh broadcasts UPDATE_CLICK to this provider, and the text opens MainActivity on the
 * quote. onReceive answers that broadcast by redrawing all instances.
 */
package com.evtano.meilleurescitations.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;

/**
 * Based on RandomQuoteWidgetProvider
 */
public class RandomQuoteWidgetProvider2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int widgetId : appWidgetIds) {
			// Get the layout for the App Widget and fill it
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_random_quote_layout2);

			updateWidgetViews(context, views);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	public static void updateWidgetViews(Context context, RemoteViews view){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Refresh the widget when the refresh button is clicked
		view.setOnClickPendingIntent(R.id.action_refresh, createUpdateIntent(context, "UPDATE_CLICK"));
		QuoteData quoteData = loadQuote(context);

		// Create an Intent to open the quote in MainActivity
		Intent intent = new Intent(context, MainActivity.class);

		intent.putExtra("app_id", quoteData.siteId);
		intent.putExtra("search_query", String.valueOf(quoteData.quoteId));
		// The per-quote action keeps the PendingIntent distinct under Intent.filterEquals, and
		// FLAG_UPDATE_CURRENT then replaces its extras. If no quote was found, search_query and
		// the action are "null" and app_id is 0.
		intent.setAction(String.valueOf(quoteData.quoteId));

		// Pending Intent
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Pending to The View
		view.setOnClickPendingIntent(R.id.text, pendingIntent);
		// The size is parsed from the string preference, so "12" gives 12f sp, and the default is
		// 15.
		view.setFloat(R.id.text, "setTextSize", Float.valueOf(sharedPref.getString("font_size", "15")));

		view.setTextViewText(R.id.text, quoteData.text);
	}

	private static class QuoteData{
		public String text;
		public int siteId;
		public Long quoteId;
	};

	public static QuoteData loadQuote(Context context){
		Context appContext = context.getApplicationContext();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);

		QuoteData quoteData = new QuoteData();

		// Lire la liste
		String sApps = pref.getString("app_list", "");

		Cursor c;
		// The app_list preference, empty when unset, is passed unchanged to getRandomQuote.
		c = QuoteDatabaseHelper.getInstance(context).getRandomQuote(sApps);

		String text = context.getResources().getString(R.string.widget_random_quote_info_placeholder);


		// An empty result keeps the placeholder text and leaves quoteId null.
		if(c.moveToFirst()) {
			text = c.getString(c.getColumnIndex("text"));
			quoteData.quoteId = c.getLong(c.getColumnIndex("id"));
			quoteData.siteId = c.getInt(c.getColumnIndex("id_site"));
		}

		quoteData.text = text;

		c.close();

		return quoteData;
	}

	public static void refreshAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Only ids placed for this provider class are fetched.
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, RandomQuoteWidgetProvider2.class));

		for (int widgetId : ids) {
			// Get the layout for the App Widget and fill it
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_random_quote_layout2);
			updateWidgetViews(context, views);
			appWidgetManager.updateAppWidget(widgetId, views);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// After super handles the standard broadcasts, the custom refresh action rebuilds every
		// instance.
		if(intent.getAction().equals("UPDATE_CLICK")){
			refreshAllWidgets(context);
		}
	}

	private static PendingIntent createUpdateIntent(Context context, String action) {
		Intent intent = new Intent(context, RandomQuoteWidgetProvider2.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}


}
