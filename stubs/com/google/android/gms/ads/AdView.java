// Stand-in for Google Mobile Ads' AdView (not served here): a plain view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdView";
    /** Error code reported when no ad is available. */
    private static final int NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a request is in flight: never, since every load fails at once. */
    public boolean isLoading() {
        return false;
    }

    /** Loads an ad: there is none, so the listener is told no-fill on the main looper. */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "ad request: no fill");
        if (destroyed) {
            return;
        }
        // Every load ends in onAdFailedToLoad and never in onAdLoaded; the code sent matches
        // Google Mobile Ads' AdRequest.ERROR_CODE_NO_FILL.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read the listener when the report is delivered, so one set right after the
                // load call still hears of it.
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }

    /** Pause: there is no ad to pause. */
    public void pause() {
        Log.d(TAG, "pause()");
    }

    /** Resume: there is no ad to refresh. */
    public void resume() {
        Log.d(TAG, "resume()");
    }

    /** Destroys the view's ad state: drops pending reports and the listener. */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
