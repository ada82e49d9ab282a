package com.evtano.meilleurescitations.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token and refresh the topic subscriptions.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Registration runs again with the new token, so topic subscriptions are renewed against
        // it.
        startService(intent);
    }
}
