/*
 * Stand-in for Firebase Analytics (an online service, not rebuilt): logs each event and keeps it
 * in `events` as "name {params}".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseAnalytics {
    public static final List<String> events = new ArrayList<>();
    private static FirebaseAnalytics instance;
    /**
     * Starts false, so logEvent drops every event until setAnalyticsCollectionEnabled(true) is
     * called; Firebase collects by default.
     */
    private boolean enabled;

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
    }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!enabled) return;
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) values.put(key, params.get(key));
        }
        String event = name + " " + values;
        Log.i("FirebaseAnalytics", event);
        synchronized (events) {
            events.add(event);
        }
    }
}
