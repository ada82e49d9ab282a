package com.evtano.meilleurescitations.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GcmChecker {

    /**
     * Whether push notifications can be used: Google Play services must be available on the
     * device.
     */
    public static boolean isAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            == ConnectionResult.SUCCESS;
    }
}
