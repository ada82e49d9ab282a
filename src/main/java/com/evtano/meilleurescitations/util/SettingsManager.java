package com.evtano.meilleurescitations.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Which share buttons are enabled. The switches of the general preferences are read once, in the
 * constructor; every button is enabled when its switch was never set.
 */
public class SettingsManager {

    public boolean facebookEnabled;
    public boolean twitterEnabled;
    public boolean whatsappEnabled;
    public boolean googlePlusEnabled;
    public boolean messengerEnabled;

    public SettingsManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        facebookEnabled = prefs.getBoolean("share_facebook", true);
        twitterEnabled = prefs.getBoolean("share_twitter", true);
        whatsappEnabled = prefs.getBoolean("share_whatsapp", true);
        googlePlusEnabled = prefs.getBoolean("share_googleplus", true);
        messengerEnabled = prefs.getBoolean("share_messenger", true);
    }
}
