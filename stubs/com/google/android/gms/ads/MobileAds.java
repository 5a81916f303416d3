/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt). Initialization completes at
 * once; every load succeeds with a blank ad, delivered on the main looper, unless `failLoads` is
 * set (only a test sets it); a shown interstitial reports itself closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** When true, every ad load fails with a "no fill" error. */
    public static volatile boolean failLoads = false;

    /**
     * Calls the listener before returning, unlike the SDK, which reports completion later.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** Delivers a load result on the main looper, as the SDK does. */
    public static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }
}
