// Stand-in for Play services' AppInviteReferral (not served here): the referral travels as intent
// extras, taken from the INSTALL_REFERRER intent's "referrer" query string.
package com.google.android.gms.appinvite;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class AppInviteReferral {

    private static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    private static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    private static final String EXTRA_OPENED_FROM_PLAY_STORE =
        "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    private AppInviteReferral() {
    }

    /**
     * Reads the invitation from the referrer intent's "referrer" extra; when there is one, puts it
     * on {@code deepLinkIntent} as extras. Returns {@code deepLinkIntent}, unchanged when the
     * referrer holds no invitation.
     */
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent deepLinkIntent) {
        String referrer = referrerIntent != null ? referrerIntent.getStringExtra("referrer") : null;
        if (referrer == null || referrer.isEmpty()) {
            return deepLinkIntent;
        }
        String invitationId = null;
        String deepLink = null;
        try {
            // The whole query string may arrive URL-encoded ("invitation_id%3D...%26...").
            String query = referrer.contains("=") ? referrer : URLDecoder.decode(referrer, "UTF-8");
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals("invitation_id")) {
                    invitationId = value;
                } else if (key.equals("deep_link_id")) {
                    deepLink = value;
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return deepLinkIntent;
        }
        if (invitationId == null || invitationId.isEmpty()) {
            return deepLinkIntent;
        }
        deepLinkIntent.putExtra(EXTRA_INVITATION_ID, invitationId);
        if (deepLink != null) {
            deepLinkIntent.putExtra(EXTRA_DEEP_LINK, deepLink);
        }
        deepLinkIntent.putExtra(EXTRA_OPENED_FROM_PLAY_STORE, true);
        return deepLinkIntent;
    }

    /** Whether the intent carries an invitation. */
    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_INVITATION_ID) != null;
    }

    /** Whether the app was opened from the Play Store through the invitation. */
    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }

    /** The invitation id, or null. */
    public static String getInvitationId(Intent intent) {
        return intent != null ? intent.getStringExtra(EXTRA_INVITATION_ID) : null;
    }
}
