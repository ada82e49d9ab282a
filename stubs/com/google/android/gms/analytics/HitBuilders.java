// Stand-in for Google Analytics' HitBuilders (not served here): builds hits as plain string maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            // Keys here are "hitType", "category", "cd1" and so on, not the "&t", "&ec", "&cd1"
            // Measurement Protocol keys the real builders write.
            params.put("hitType", "screenview");
        }

        /** Sets custom dimension {@code index} to {@code value}. */
        public ScreenViewBuilder setCustomDimension(int index, String value) {
            params.put("cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("hitType", "event");
        }

        /** Category. */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        /** Action. */
        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        /** Label. */
        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        /** Value. */
        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
