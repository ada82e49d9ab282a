/*
 * Receives app invitation deep links and reports them back through a Google API client.
 * ReferrerReceiver rebroadcasts install referrers locally. Between onStart and onStop, a local
 * receiver here picks them up and, if the client is connected, updates and converts the
 * invitation. If the client is not yet connected, the intent is kept and applied in onConnected.
 * onActivityResult only logs how many invitations were sent.
 */
package com.evtano.meilleurescitations.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evtano.meilleurescitations.R;

public class AppInviteManager implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener  {

    private GoogleApiClient apiClient;
    private BroadcastReceiver receiver = null;
    private Intent pendingIntent;
    private FragmentActivity activity;
    private Context context;

    public AppInviteManager(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        buildClient();
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to the activity's lifecycle and
     * sends unresolved connection failures to onConnectionFailed; 0 is the client id used for that
     * activity.
     */
    public void buildClient() {
        apiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .enableAutoManage(activity, 0 /* clientId */, this)
            .addApi(AppInvite.API)
            .build();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AppInvite", "onActivityResult: requestCode=" + requestCode + ", resultCode="
            + resultCode);

        // Results for other request codes are ignored; on success, the number of invitation ids is
        // formatted into a string resource and only logged.
        if (requestCode == 5600) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                String msg = context.getString(R.string.sent_invitations_fmt, ids.length);
                Log.d("AppInvite", msg);
            } else {
                Log.d("AppInvite", "Invite failled");
            }
        }
    }

    public void onStart() {
        registerReceiver();
    }

    public void onStop() {
        unregisterReceiver();
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d("AppInvite", "googleApiClient:onConnected");

        // Apply an invitation that arrived before the client was connected
        if (pendingIntent != null) {
            updateInvitation(pendingIntent);
            // Cleared after use so that a later reconnection does not apply the same invitation
            // twice.
            pendingIntent = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("AppInvite", "googleApiClient:onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("AppInvite", "googleApiClient:onConnectionFailed:" + connectionResult.getErrorCode());
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            Log.w("AppInvite", "onConnectionFailed because an API was unavailable");
        }
    }


    private void registerReceiver() {
        // A new receiver is created on every onStart and replaces the reference kept from the
        // previous cycle.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppInviteReferral.hasReferral(intent)) {
                    handleDeepLink(intent);
                }
            }
        };
        // Listens for the action that ReferrerReceiver broadcasts locally, so both sides must read
        // the same string resource.
        IntentFilter filter = new IntentFilter(context.getString(R.string.action_deep_link));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }


    private void updateInvitation(Intent intent) {
        String invitationId = AppInviteReferral.getInvitationId(intent);
        // The install update is sent only when the app was opened from the Play Store; the
        // conversion is reported in every case.
        if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
            AppInvite.AppInviteApi.updateInvitationOnInstall(
                apiClient, invitationId);
        }
        AppInvite.AppInviteApi.convertInvitation(apiClient, invitationId);
    }

    private void handleDeepLink(Intent intent) {
        if (!AppInviteReferral.hasReferral(intent)) {
            Log.e("AppInvite", "Error: MainActivity Intent does not contain App Invite");

            return;
        }

        if (apiClient.isConnected()) {
            updateInvitation(intent);
        } else {
            Log.w("AppInvite", "Warning: GoogleAPIClient not connected, can't update invitation.");
            // Only the latest unhandled intent is kept; any earlier one waiting here is replaced.
            pendingIntent = intent;
        }
    }
}
