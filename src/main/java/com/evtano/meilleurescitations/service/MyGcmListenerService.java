/*
 * Turns incoming push messages into notifications. A message on a per-app topic adds its new-quote
 * count and app title to a batch kept in default shared preferences. It then shows a notification
 * unless one was shown within the configured limit. A message on the forced topic shows its own
 * notification once enough days have passed since first opening. App notifications share one id
 * and group, so each replaces the last and shows either the single app's text or a batch total
 * with app names.
 */
package com.evtano.meilleurescitations.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.activity.MainActivity;

import java.util.concurrent.TimeUnit;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Set on each message before any helper runs, since the helpers read it.
     */
    private SharedPreferences preferences;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (from == null) return;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // retrieve variables
        String title = data.getString("title");
        String message = data.getString("message");
        // Missing counts default to "0"; non-numeric text throws NumberFormatException.
        int newQuotes = Integer.parseInt(data.getString("count_new_quote", "0"));
        int days = Integer.parseInt(data.getString("min_days_since_install", "0"));

        // check whether it is an app specific notification or a forced notification
        Integer appId = null;
        if (from.startsWith("/topics/")) {
            if (from.startsWith("/topics/notif_app_")) {
                // Example: "/topics/notif_app_7" gives appId 7.
                appId = Integer.parseInt(from.substring("/topics/notif_app_".length()));
                // A message with no new quotes is dropped and not recorded.
                if (newQuotes > 0)
                    showNotification(appId, title, message, newQuotes, true);

            } else if (from.equals("/topics/force_notif")) {
                long firstTimeOpening = preferences.getLong("first_time_open", 0);
                // Example: days 3 adds 259200000 ms to the first-open time; with no stored
                // first-open time the base is 0, so the check passes once the clock exceeds that
                // offset.
                long timeToBeNotified = firstTimeOpening + (days * TimeUnit.DAYS.toMillis(1));
                if (timeToBeNotified <= System.currentTimeMillis())
                    showNotification(-1, title, message, newQuotes, false);
            }
        }
    }

    /**
     * Check if the last notification is more recent than the notification time limit
     *
     * @return true if a new notification would come too early
     */
    private boolean isWithinNotifLimit() {
        long currentTime = System.currentTimeMillis();
        String notifLimit = preferences.getString("notif_limitation", "604800000");
        long firstTimeOpening = preferences.getLong("first_time_open", System.currentTimeMillis());
        long lastNotifTime = preferences.getLong("last_notif_time", firstTimeOpening);
        // Example: with a limit of 604800000 ms (seven days) and a last notification at time T,
        // this gives true until T plus seven days. With neither time stored the base is now, so
        // the first message is held back.
        return Long.parseLong(notifLimit) + lastNotifTime > currentTime;
    }

    /**
     * Util function to keep info between notifs
     *
     * @return true if no new quote was recorded before
     */
    private boolean recordUpdatedApps(String appName, int newQuotesCount) {
        String appNames = preferences.getString("notif_updated_apps", "");
        Integer totalNewQuotes = preferences.getInt("notif_new_quote_count", 0);
        boolean isFirst = (totalNewQuotes == 0);
        // A zero count marks a new batch, so the stored names restart with this app.
        if (isFirst) appNames = appName;
        else if (!appNames.contains(appName)) appNames = appNames + ", " + appName;
        preferences.edit().putString("notif_updated_apps", appNames).apply();
        // Counts add up across messages; nothing in this class resets them to zero.
        preferences.edit().putInt("notif_new_quote_count", totalNewQuotes + newQuotesCount).apply();
        return isFirst;
    }

    /**
     * Create and show simple notification containing the received message.
     */
    private void showNotification(int appId, String title, String message, int newQuotesCount, boolean recordApp) {

        // record apps; a forced message leaves the batch as it is
        boolean isFirst = recordApp && recordUpdatedApps(title, newQuotesCount);

        // Is within notification limit
        if (recordApp && isWithinNotifLimit()) return;

        // get variables for the grouping
        String appNames = preferences.getString("notif_updated_apps", "");
        Integer totalNewQuotes = preferences.getInt("notif_new_quote_count", 0);

        // create intent
        Intent intent = new Intent(this, MainActivity.class);
        // Only the first app in a batch passes its app_id to MainActivity; a multi-app batch or a
        // forced message passes none.
        if (appId != -1 && isFirst) intent.putExtra("app_id", appId);
        intent.putExtra("from_notif", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // create notification
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_quote)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // notification for more than one app
        if (!isFirst && appId != -1)
            notificationBuilder.setContentTitle(totalNewQuotes + " nouvelles citations")
                    .setContentText(appNames);
        else
            notificationBuilder.setContentTitle(title).setContentText(message);

        // notification grouping for apps notif only
        int notifId = -1;
        // Fixed id 2 makes each app notification replace the previous one, while forced ones use
        // id -1. Only app notifications reset last_notif_time, so forced ones do not start a new
        // limit window.
        if (appId != -1) {
            notifId = 2;
            notificationBuilder.setGroup("new_quote");
            preferences.edit().putLong("last_notif_time", System.currentTimeMillis()).apply();
        }

        // build notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, notificationBuilder.build());
    }
}
