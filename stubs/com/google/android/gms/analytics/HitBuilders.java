// Stand-in for Google Analytics' HitBuilders (not served here): builds hits as plain string maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("hitType", "screenview");
        }

        /** Sets custom dimension {@code index} to {@code value}. */
        public ScreenViewBuilder a(int index, String value) {
            params.put("cd" + index, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("hitType", "event");
        }

        /** Category. */
        public EventBuilder a(String category) {
            params.put("category", category);
            return this;
        }

        /** Action. */
        public EventBuilder b(String action) {
            params.put("action", action);
            return this;
        }

        /** Label. */
        public EventBuilder c(String label) {
            params.put("label", label);
            return this;
        }

        /** Value. */
        public EventBuilder a(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
