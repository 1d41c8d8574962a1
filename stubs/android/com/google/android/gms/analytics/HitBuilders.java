/*
 * Builds hits as field maps keyed by plain names such as "hitType" and "category", unlike Google
 * Analytics, whose keys are "&t", "&ec" and the like.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' HitBuilders: builders of the hits a Tracker sends; build()
 * returns the hit's fields as a map.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        protected final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        public T setAll(Map<String, String> params) {
            fields.putAll(params);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }
}
