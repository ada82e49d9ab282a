/*
 * Fetches a push token and aligns topic subscriptions with the user's settings. It always
 * subscribes to the forced topic, then subscribes or unsubscribes the per-app topic of each
 * data-source app in AppCatalog.
 */
package com.evtano.meilleurescitations.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.evtano.meilleurescitations.AppCatalog;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.model.App;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token is requested for the sender id resource; any exception from it or from a
            // subscription call ends the pass, leaving later topics unchanged.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            subscribeTopics(token);
        } catch (Exception e) {
        }
    }

    private void subscribeTopics(String token) throws IOException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        subscribeToTopic(token, "force_notif");
        for (int i = 0; i < AppCatalog.apps.size(); i++) {
            App app = AppCatalog.apps.valueAt(i);
            if (app.isDataSource) {
                // Topic names match the prefix MyGcmListenerService parses to recover the app id.
                String topic = "notif_app_" + app.idApp;
                boolean notifAppEnabledGeneral = preferences.getBoolean("notif_app_enabled_general", true);
                boolean appSelected = preferences.getBoolean("app_selected_" + app.idApp, false);
                boolean notifAppEnabled = preferences.getBoolean("notif_app_enabled_" + app.idApp, false);
                // All three settings must be true to subscribe; the general switch defaults to
                // true and the per-app ones to false. Example: app 7 selected but with
                // notifications off is unsubscribed from /topics/notif_app_7.
                if (!notifAppEnabledGeneral || !appSelected || !notifAppEnabled)
                    unsubscribeFromTopic(token, topic);
                else
                    subscribeToTopic(token, topic);
            }
        }
    }

    private void subscribeToTopic(String token, String topic) throws IOException {
        GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topic, null);
    }

    private void unsubscribeFromTopic(String token, String topic) throws IOException {
        GcmPubSub.getInstance(this).unsubscribe(token, "/topics/" + topic);
    }
}
