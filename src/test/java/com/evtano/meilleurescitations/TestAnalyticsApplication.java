/*
 * Test application whose shadow refuses to bind the advertising-id service action, so binds fail
 * at once instead of hanging.
 */
package com.evtano.meilleurescitations;

import org.robolectric.Shadows;

/**
 * The application as Robolectric runs it in tests (found by its name): the host has no Play
 * services advertising-id service, like a device without Play services, so Facebook's app events
 * don't wait forever, each on a pool thread, for a binding that this host never completes.
 */
public class TestAnalyticsApplication extends AnalyticsApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so any bind made during application start already fails.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
