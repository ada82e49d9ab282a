// Stand-in for GCM's InstanceID (not served here): one token, a random UUID made once and kept in
// the SharedPreferences file "gcm_pubsub" (key "token").
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "gcm_pubsub";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** Returns the stored token, making and storing it on the first call. */
    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("No sender id");
        }
        synchronized (InstanceID.class) {
            // One token serves every sender id and scope here, where the real InstanceID gives a
            // separate token for each pair.
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("Could not store the token");
                }
            }
            return token;
        }
    }
}
