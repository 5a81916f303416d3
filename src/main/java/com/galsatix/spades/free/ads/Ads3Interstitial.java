/*
 * Loads and shows AdMob interstitials through a three-step waterfall of ad units, tried in
 * CurrentList order from S3 down to S1. callRequest starts a cycle at index 0. Each failed load
 * advances the index and retries, spacing requests at least CALL_TIMEOUT ms from the previous
 * start, until three attempts are used. A successful load is kept until shown, and dismissing it
 * resets the index and preloads the next ad. When remote config selects single mode, every request
 * uses one ad unit and failures are not retried.
 */
package com.galsatix.spades.free.ads;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galsatix.spades.free.FirebaseHelper;
import com.galsatix.spades.free.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Ads3Interstitial {

    private static final String TAG = "Spades__inter3";
    /**
     * True while a request is in flight. The first callback clears it, and callbacks that arrive
     * while it is false are ignored so they cannot start extra retries.
     */
    private boolean SessionStart;

    private final String SmartInterstitialS1 = "YOUR_INTERSTITIAL_S1_AD_UNIT_ID";
    private final String SmartInterstitialS2 = "YOUR_INTERSTITIAL_S2_AD_UNIT_ID";
    private final String SmartInterstitialS3= "YOUR_INTERSTITIAL_S3_AD_UNIT_ID";
    private final String interstitialSingle = "YOUR_INTERSTITIAL_SINGLE_AD_UNIT_ID";
    private final String TEST_ID =  "ca-app-pub-3940256099942544/1033173712";
    private final List<String> CurrentList = Arrays.asList(SmartInterstitialS3, SmartInterstitialS2, SmartInterstitialS1);
    public InterstitialAd interstitial;
    private String adsId;


    public static final String Ads6CurrentRating = "SmartInterstitialCurrentRating";
    /**
     * Waterfall position: 0 means S3, 1 means S2 and 2 means S1. The logged label is S(3 - index).
     */
    private int CurrentRating6Local = 0;
    private boolean interstitialLoaded;
    /**
     * Set by the first callRequest; reload does nothing before then.
     */
    private boolean firstInit = false;

    public static int CALL_TIMEOUT=4000;
    private Timer callAdsRequest;
    private long startCall;

    InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback(){
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);

            Log.i(TAG, "onAdLoaded");

            interstitialAd.setOnPaidEventListener(paidEventListenerInter);
            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);

            // The ad is stored only while the activity exists; otherwise it is dropped.
            if(MainActivity.getActivity() != null){
                interstitialLoaded = true;
                interstitial = interstitialAd;
            }

            if(!SessionStart){
                Log.i(TAG, "onAdsLoaded skeep");
                return;
            }
            SessionStart = false;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Log.i(TAG, "onAdFailedToLoad");

            if(!SessionStart){
                Log.i(TAG, "onAdFailedToLoad skeep");
                return;
            }
            SessionStart = false;

            if(FirebaseHelper.adsInterstitialSingle()) return;

            // Index 0 fails and moves to 1 (S2), then 1 fails and moves to 2 (S1). A third failure
            // finds 2, which is not below 2, and ends the cycle with no ad loaded.
            if (CurrentRating6Local < 2) {
                CurrentRating6Local++;

                // retry immediately if the last request is old enough, otherwise wait out CALL_TIMEOUT
                long elapsed = System.currentTimeMillis()-startCall;
                Log.i(TAG, "elapsed="+elapsed);
                // Example: a failure 1200 ms after the request started waits another 2800 ms,
                // while a failure at 4500 ms retries at once.
                if(elapsed>CALL_TIMEOUT){
                    callRequestNew();
                }else{
                    // Cancels any pending retry so only one timer is scheduled at a time.
                    stopTimer();
                    callAdsRequest = new Timer();
                    callAdsRequest.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    callRequestNew();
                                                }
                                            },
                            CALL_TIMEOUT-elapsed);
                }
            }
        }
    };

    public void callRequest(MainActivity context){
        CurrentRating6Local=0;

        adsId = CurrentList.get(CurrentRating6Local);
        if(FirebaseHelper.adsInterstitialSingle()) adsId = interstitialSingle;

        Log.i(TAG, "adRequest (first) S3" + ", id="+adsId);
        SessionStart = true;

        // Unlike callRequestNew, this loads on the caller's thread and records startCall after
        // issuing the load.
        AdRequest ad = context.getAdRequest();
        InterstitialAd.load(context, adsId, ad, interstitialAdLoadCallback);
        startCall = System.currentTimeMillis();
        firstInit = true;
    }

    public void reload(){
        if(!firstInit) return;
        callRequestNew();
    }

    private void stopTimer(){
        try {
            if (callAdsRequest != null) {
                callAdsRequest.cancel();
                callAdsRequest = null;
            }
        }catch (Exception e){
            Log.i(TAG, "stopTimer failed", e);
        }
    }

    private void callRequestNew(){
        MainActivity context = MainActivity.getActivity();
        if(context == null){
            Log.i(TAG, "skip loadAds");
            return;
        }

        // Clamps the index to the last unit, so it never runs past S1.
        int index = Math.min(CurrentRating6Local, CurrentList.size()-1);
        adsId = CurrentList.get(index);
        if(FirebaseHelper.adsInterstitialSingle()) adsId = interstitialSingle;

        final AdRequest ad = context.getAdRequest();
        if(ad == null) return;


        Log.i(TAG, "adRequest: S"+(3-CurrentRating6Local)+", id="+adsId);

        // The load is posted to the UI thread because this method also runs from the retry Timer's
        // background thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionStart = true;
                startCall = System.currentTimeMillis();
                InterstitialAd.load(context, adsId, ad, interstitialAdLoadCallback);
            }
        });
    }

    FullScreenContentCallback fullScreenContentCallback= new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            if(MainActivity.getActivity() != null){
                interstitialLoaded = false;
                // Dismissal starts a fresh cycle from S3, so an ad is preloaded for the next show.
                CurrentRating6Local=0;
                callRequestNew();
            }
            super.onAdDismissedFullScreenContent();
        }
    };

    public void showInterstitial(MainActivity context) {
        // Nothing happens before the first successful load. After a dismissal and before the next
        // load completes, it restarts the cycle instead of showing.
        if(interstitial != null) {
            if (interstitialLoaded) {
                interstitial.show(context);
            } else {
                callRequest(context);
            }
        }
    }

    OnPaidEventListener paidEventListenerInter = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue value) {
            // Reports ad revenue under the interstitial label, with the adapter that served the
            // stored ad.
            MainActivity.logPaidEvent(value, "interstitial", interstitial.getResponseInfo().getLoadedAdapterResponseInfo());
        }
    };
}
