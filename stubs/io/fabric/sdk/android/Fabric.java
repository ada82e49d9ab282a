// Stand-in for Fabric (not served here): logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Only logs each kit's class name, unlike Fabric, which initializes the kits it is given.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit: " + (kit == null ? "null" : kit.getClass().getName()));
        }
    }
}
