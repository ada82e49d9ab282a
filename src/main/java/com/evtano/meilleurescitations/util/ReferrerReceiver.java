/*
 * Turns an incoming broadcast into a local broadcast that carries the Play Store referrer under
 * the action AppInviteManager listens for; it reaches that manager only while the manager's
 * receiver is registered, between onStart and onStop.
 */
package com.evtano.meilleurescitations.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.evtano.meilleurescitations.R;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent deepLinkIntent = new Intent(context.getString(R.string.action_deep_link));
        deepLinkIntent = AppInviteReferral.addPlayStoreReferrerToIntent(intent, deepLinkIntent);
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        broadcaster.sendBroadcast(deepLinkIntent);
    }
}
