/*
 * Stand-in for the Adjust attribution SDK: records each call in `calls` (and the log) instead of
 * reporting to a server.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        Log.i("Adjust", call);
        synchronized (calls) {
            calls.add(call);
        }
    }

    public static void onCreate(AdjustConfig config) {
        record("onCreate " + config.appToken + " " + config.environment);
    }

    public static void onPause() {
        record("onPause");
    }

    public static void onResume() {
        record("onResume");
    }

    public static void trackEvent(AdjustEvent event) {
        record("trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue revenue) {
        record("trackAdRevenue " + revenue.source + " " + revenue.revenue + " " + revenue.currency + " " + revenue.network);
    }
}
