// Stand-in for GCM's GcmPubSub (not served here): topic subscriptions are kept in the
// SharedPreferences file "gcm_pubsub" (key "topics", a string set) instead of on a server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String PREFS = "gcm_pubsub";
    private static final String KEY_TOPICS = "topics";

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        update(token, topic, true);
    }

    public void unsubscribe(String token, String topic) throws IOException {
        update(token, topic, false);
    }

    private void update(String token, String topic, boolean subscribe) throws IOException {
        if (token == null || token.isEmpty()) {
            throw new IOException("No registration token");
        }
        // Only the "/topics/" prefix is checked here; the real GcmPubSub also limits the
        // characters and length of the rest of the name.
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            boolean changed = subscribe ? topics.add(topic) : topics.remove(topic);
            if (changed && !prefs.edit().putStringSet(KEY_TOPICS, topics).commit()) {
                throw new IOException("Could not store the subscription to " + topic);
            }
        }
    }
}
