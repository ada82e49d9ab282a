// Stand-in for Play services' AppInviteInvitation (not served here): reads the sent invitation ids
// from the result intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitation {

    private static final String EXTRA_INVITATION_IDS =
        "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The ids of the invitations sent, or an empty array when there are none. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = data != null ? data.getStringArrayExtra(EXTRA_INVITATION_IDS) : null;
        return ids != null ? ids : new String[0];
    }
}
