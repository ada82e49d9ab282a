// Stand-in for GCM's GcmListenerService (not served here): dispatches the message the host hands it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Takes the sender from the "from" extra and hands it, with the remaining extras, to
     * {@link #onMessageReceived}; then stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Bundle data = extras != null ? new Bundle(extras) : new Bundle();
            String from = intent.getStringExtra("from");
            data.remove("from");
            // Runs on the main thread here, whereas the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onMessageReceived(String from, Bundle data);
}
