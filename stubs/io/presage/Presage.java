// Stand-in for Ogury Presage (not served here): a singleton that never has an ad to show.
package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Presage {

    private static final String TAG = "Presage";
    private static Presage instance;

    private Context context;
    private boolean started;

    private Presage() {
    }

    public static synchronized Presage getInstance() {
        if (instance == null) {
            instance = new Presage();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Only sets a flag and logs, unlike Presage, whose start initializes the SDK.
     */
    public void start() {
        started = true;
        Log.d(TAG, "started");
    }

    /** Loads an ad: there is none, so the handler hears onAdNotAvailable on the main looper. */
    public void load(final IADHandler handler) {
        Log.d(TAG, "load: no ad available");
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onAdNotAvailable();
            }
        });
    }

    /** Whether an ad is ready: never. */
    public boolean canShow() {
        return false;
    }

    /** Shows the ad: there is none, so only logs. */
    public void show(IADHandler handler) {
        Log.d(TAG, "show: no ad ready");
    }
}
