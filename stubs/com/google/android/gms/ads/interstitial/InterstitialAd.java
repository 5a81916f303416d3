/*
 * Stand-in for an interstitial ad (see MobileAds): a blank ad that, when shown, reports itself
 * shown and then closed.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    /** How many interstitials have been shown in this process. */
    public static int shown = 0;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    /**
     * Never called in this stub, whereas the SDK reports paid events to it.
     */
    private OnPaidEventListener paidListener;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        final boolean fail = MobileAds.failLoads;
        final InterstitialAd ad = new InterstitialAd(adUnitId);
        MobileAds.deliver(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    loadCallback.onAdLoaded(ad);
                }
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    /**
     * Nothing is displayed. The showed and dismissed callbacks both run at once, inside this call.
     * In the SDK, dismissal comes only when the user closes the ad.
     */
    public void show(Activity activity) {
        shown++;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
