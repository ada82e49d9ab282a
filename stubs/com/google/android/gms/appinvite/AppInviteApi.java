// Stand-in for Play services' App Invite API object (not served here): invitation updates and
// conversions are logged with android.util.Log, nothing is sent.
package com.google.android.gms.appinvite;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppInviteApi {

    AppInviteApi() {
    }

    /** Records that the invitation led to an install. */
    public void updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
        Log.d("AppInvite", "invitation updated on install: " + invitationId);
    }

    /** Records the invitation's conversion. */
    public void convertInvitation(GoogleApiClient client, String invitationId) {
        Log.d("AppInvite", "invitation converted: " + invitationId);
    }
}
