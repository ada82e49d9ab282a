// Stand-in for Play services' AppInvite (not served here): the API token and the invitation calls.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {

    /** The App Invite API, to add to a GoogleApiClient. */
    public static final Api API = new Api("AppInvite.API");

    /** Invitation updates and conversions. */
    public static final AppInviteApi AppInviteApi = new AppInviteApi();

    private AppInvite() {
    }
}
