package com.fenveria.remoteconfig;

import android.content.Context;

import java.util.Map;

/**
 * Configuration values read from the JSON asset remote_config.json. The asset is read once, on
 * first use; a missing asset or a missing key gives the default passed by the caller.
 */
public class RemoteConfig {

    private static final String ASSET_PATH = "remote_config.json";

    /**
     * Null when the asset could not be read.
     */
    private static Map<String, Object> values = null;
    private static boolean loaded = false;

    public static long getLong(Context context, String key, long def) {
        Object value = getValue(context, key);
        // Gson reads every JSON number as a Double.
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        Object value = getValue(context, key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public static String getString(Context context, String key, String def) {
        Object value = getValue(context, key);
        return value instanceof String ? (String) value : def;
    }

    private static synchronized Object getValue(Context context, String key) {
        if (!loaded) {
            values = AssetJsonLoader.loadJsonAsset(context.getApplicationContext(), ASSET_PATH);
            loaded = true;
        }
        return values != null ? values.get(key) : null;
    }
}
