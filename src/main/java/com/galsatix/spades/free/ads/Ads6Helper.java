/*
 * Runs a banner ad waterfall over six ad unit ids ranked S6 down to S1, loading the AdView passed
 * to callRequest and moving to other units when a load fails. callRequest picks a starting index
 * from a Firebase parameter or the stored rating, and the shared adListener then drives retries
 * through callRequestNew, which recreates the view when its unit id must change. CurrentRating6
 * (stored under Ads6CurrentRating) and CurrentRating6Local together select the unit, and
 * SessionStart marks whether a request made here is still waiting for its result. When
 * FirebaseHelper.adsBannerSingle() holds, one fixed unit replaces the list and a failed load is
 * not retried.
 */
package com.galsatix.spades.free.ads;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.galsatix.spades.free.FirebaseHelper;
import com.galsatix.spades.free.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Ads6Helper {
    private static final String TAG = "Spades__ads6";
    public static final String TEST_ADS_ID = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Minimum gap between two load requests; a retry after a load that failed sooner waits out the
     * rest of this time.
     */
    public static int CALL_TIMEOUT = 4000;//ms
    private static final String prefIsAds6 = "prefIsAds6";
    public static final String Ads6CurrentRating = "Ads6CurrentRating";

    private final String Mahjong3BannerS1 = "ca-app-pub-0000000000000000/0000000001";
    private final String Mahjong3BannerS2 = "ca-app-pub-0000000000000000/0000000002";
    private final String Mahjong3BannerS3 = "ca-app-pub-0000000000000000/0000000003";
    private final String Mahjong3BannerS4 = "ca-app-pub-0000000000000000/0000000004";
    private final String Mahjong3BannerS5 = "ca-app-pub-0000000000000000/0000000005";
    private final String Mahjong3BannerS6 = "ca-app-pub-0000000000000000/0000000006";
    private final String BannerSingle = "ca-app-pub-0000000000000000/0000000007";

    /**
     * Ordered best first by name, so index i holds unit S(6 - i); the log in callRequest prints
     * the same mapping.
     */
    private final List<String> CurrentList = Arrays.asList(
             Mahjong3BannerS6
            ,Mahjong3BannerS5
            ,Mahjong3BannerS4
            ,Mahjong3BannerS3
            ,Mahjong3BannerS2
            ,Mahjong3BannerS1
    );

    /**
     * Base index into CurrentList; callRequest clamps it to 0..size-3 (0..3), which leaves room
     * for two fallback steps below it.
     */
    private int CurrentRating6 = 2; // Отсчёт с конца
    /**
     * Fallback steps taken below the base in the current round, 0 to 2; callRequestNew adds it to
     * CurrentRating6.
     */
    private int CurrentRating6Local = 0;

    private long startCall;
    /**
     * True only between a loadAd issued here and its first callback, so later callbacks for the
     * same view do not change the ratings.
     */
    private boolean SessionStart;
    private Timer callAdsRequest;
    public AdView adView = null;
    public int adWidth;
    public int adHeight;
    private AdsHelperDelegate adsHelperDelegate;
    private String adsId;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.i("Spades", "onAdLoaded");
            if (adsHelperDelegate != null) {
                adsHelperDelegate.adLoaded();
            }

            // The delegate hears about every load, but the rating logic below runs once per
            // request.
            if (!SessionStart) {
                Log.i(TAG, "onAdsLoaded skeep");
                return;
            }
            SessionStart = false;


            MainActivity activity = MainActivity.getActivity();
            if (activity != null) {
                if (adView != null) {
                    adView.requestLayout();
                }
            }

            // A success on the first try moves the base one step toward S6 and stores it; e.g.
            // base 2 (S4) becomes 1 (S5). A success after a fallback leaves the base unchanged.
            if (CurrentRating6Local == 0
                    && CurrentRating6 > 0) {
                CurrentRating6--;
                Log.i(TAG, "Update new rating: " + CurrentRating6);
                activity = MainActivity.getActivity();
                if (activity != null) {
                    PreferenceManager
                            .getDefaultSharedPreferences(activity)
                            .edit().putInt(Ads6CurrentRating, CurrentRating6)
                            .apply();
                }
            }

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.i(TAG, "onAdFailedToLoad");
            if (!SessionStart) {
                Log.i(TAG, "onAdFailedToLoad skeep");
                return;
            }
            SessionStart = false;


            // With the single unit there is no list to fall back through, so handling stops here.
            if(FirebaseHelper.adsBannerSingle()){
                return;
            }

            Log.i(TAG, "CurrentRating6Local="+CurrentRating6Local+", CurrentRating6="+CurrentRating6);
            // At most two fallbacks per round: with base 2, failures try index 3 (S3) and then 4
            // (S2).
            if (CurrentRating6Local < 2) {
                CurrentRating6Local++;
                long elapsed = System.currentTimeMillis() - startCall;
                Log.i(TAG, "elapsed="+elapsed);
                // Keeps requests at least CALL_TIMEOUT apart: a failure 1500 ms after loadAd
                // schedules the retry 2500 ms later.
                if (elapsed > CALL_TIMEOUT) {
                    callRequestNew();
                } else {
                    stopTimer();
                    // The timer task runs on a background thread; callRequestNew moves the view
                    // work onto the UI thread.
                    callAdsRequest = new Timer();
                    callAdsRequest.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            callRequestNew();
                        }
                    }, CALL_TIMEOUT - elapsed);
                }
            } else {
                // Both fallbacks failed, so the base moves one step lower, capped at 3, and the
                // next session starts there.
                MainActivity activity = MainActivity.getActivity();
                if (activity != null) {
                    if (CurrentRating6 < 3) {
                        CurrentRating6++;
                        Log.i(TAG, "Update new rating: " + CurrentRating6);
                        PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .edit().putInt(Ads6CurrentRating, CurrentRating6)
                                .apply();
                    }

                    // A positive value restarts the round from the base after that many seconds; 0
                    // leaves loading stopped.
                    long i = FirebaseHelper.getFirebaseParameterLong("banner_ads6_manual_reload_after", 0);
                    if (i > 0) {
                        CurrentRating6Local = 0;
                        stopTimer();
                        callAdsRequest = new Timer();
                        callAdsRequest.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                callRequestNew();
                            }
                        }, i * 1000);
                    }
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    private static Boolean isAds6;
    /**
     * Caches the stored flag; it returns null until a "1" or other value has been stored, and any
     * value but "1" reads as false.
     */
    public static Boolean IsBannerAds6(Context context) {
        if (isAds6 == null) {
            String s = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getString(prefIsAds6, "");
            if (!s.isEmpty()) {
                isAds6 = s.equals("1");
            }
        }
        Log.i(TAG, "IsBannerAds6: "+isAds6);
        return isAds6;
    }
    /**
     * Updates the cache and stores the flag as "1" or "0" for IsBannerAds6 to read back.
     */
    public static void setIsBannerAds6(boolean b, Context context) {
        Log.i(TAG, "setIsBannerAds6: " + b);
        isAds6 = b;
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString(prefIsAds6, isAds6 ? "1" : "0")
                .apply();
    }

    /**
     * Starts a new round on the given view; the listeners are attached first so the result of this
     * load reaches adListener.
     */
    public void callRequest(MainActivity activity, AdView adView) {
        adView.setAdListener(adListener);
        adView.setOnPaidEventListener(paidEventListenerBanner);

        //Firebase: adLevel
        int i = (int) FirebaseHelper.getFirebaseParameterLong("banner_ads6_initial_level", 4);
        Log.i("Spades_", "default ad level: S" + i);
        // Level 4 (the default) gives base 2, the index of S4; a stored rating overrides this, and
        // the result is then clamped to 0..3.
        CurrentRating6 = 6 - i;
        CurrentRating6 = PreferenceManager
                .getDefaultSharedPreferences(activity)
                .getInt(Ads6CurrentRating, CurrentRating6);
        CurrentRating6 = Math.max(0, CurrentRating6);
        CurrentRating6 = Math.min(CurrentList.size() - 3, CurrentRating6);
        CurrentRating6Local = 0;
        adsId = CurrentList.get(CurrentRating6);
        String s = adView.getAdUnitId();
        if(FirebaseHelper.adsBannerSingle()){
            adsId = BannerSingle;
        }
        // A view with no unit id takes the id directly; a view that already holds a different id
        // is replaced through ReCreateAdView before the id is set.
        if (s == null || s.isEmpty()) {
            Log.i(TAG, "setAdsEmpty");
            adView.setAdUnitId(adsId);
        } else if (!adsId.equals(s)) {
            Log.i(TAG, "ReCreateAdView");
            adView = activity.ReCreateAdView();

            try {
                adView.setAdUnitId(adsId);
            } catch (Exception e) {
                Log.e("ads6", "setAdUnitId failed", e);
                return;
            }
        }
        Log.i(TAG, "adRequest1: S" + (6 - CurrentRating6) + ", " + adsId);
        // Set before loadAd so the callback it triggers is counted; startCall records when the
        // request began, for spacing the retries.
        SessionStart = true;
        adView.loadAd(activity.getAdRequest());
        startCall = System.currentTimeMillis();
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped and each schedule creates a new
     * one.
     */
    private void stopTimer() {
        try {
            if (callAdsRequest != null) {
                callAdsRequest.cancel();
                callAdsRequest = null;
            }
        } catch (Exception e) {
            Log.i(TAG, "stopTimer failed", e);
        }
    }

    private void callRequestNew() {
        Log.i(TAG, "callRequestNew");
        MainActivity context = MainActivity.getActivity();
        if (context == null) {
            Log.i(TAG, "skeep loadAds");
            return;
        }
        // Capped at the last index; e.g. base 3 with two fallback steps asks for 5 (S1).
        int i = Math.min(CurrentRating6 + CurrentRating6Local, CurrentList.size() - 1);
        adsId = CurrentList.get(i);
        if(FirebaseHelper.adsBannerSingle()){
            adsId = BannerSingle;
        }
        AdRequest adRequest = context.getAdRequest();
        // With no request to send nothing loads, and SessionStart stays false from the failure
        // handler, so retries stop.
        if(adRequest == null){
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a view if this helper holds none yet.
                if (adView == null) {
                    adView = context.ReCreateAdView();
                }

                String s = adView.getAdUnitId();
                if (s == null || s.isEmpty()) {
                    Log.i(TAG, "setAdsEmpty");
                    adView.setAdUnitId(adsId);
                } else if (!adsId.equals(s)) {
                    Log.i(TAG, "ReCreateAdView");
                    adView = context.ReCreateAdView();
                    s = adView.getAdUnitId();
                    // A recreated view may still carry an ad unit id; try once more
                    if (s != null && !s.isEmpty()) {
                        adView = context.ReCreateAdView();
                        s = adView.getAdUnitId();
                    }
                    // If the id is still set after two recreations, the request is dropped instead
                    // of calling setAdUnitId on a view that already has one.
                    if (s != null && !s.isEmpty()) {
                        Log.e(TAG, "setAdUnitId return");
                        return;
                    }
                    try {
                        adView.setAdUnitId(adsId);
                    } catch (Exception e) {
                        Log.e(TAG, "setAdUnitId afiled", e);
                        return;
                    }
                }

                Log.i(TAG, "adRequest: " + CurrentRating6 + ", local: " + CurrentRating6Local + ", " + adsId);
                SessionStart = true;
                // Listeners are attached again because the view may just have been recreated.
                adView.setAdListener(adListener);
                adView.setOnPaidEventListener(paidEventListenerBanner);
                adView.loadAd(adRequest);
                startCall = System.currentTimeMillis();
            }
        });
    }

    OnPaidEventListener paidEventListenerBanner = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            MainActivity context = MainActivity.getActivity();
            AdapterResponseInfo loadedAdapterResponseInfo = null;
            // Adapter info comes from the activity's current AdView, not from this helper's field.
            if (context != null && context.getAdView() != null) {
                loadedAdapterResponseInfo = context.getAdView().getResponseInfo().getLoadedAdapterResponseInfo();
            }
            MainActivity.logPaidEvent(adValue, "banner", loadedAdapterResponseInfo);
        }
    };

    /**
     * The delegate gets adLoaded for every load, including loads the rating logic ignores.
     */
    public void setAdsHelperDelegate(AdsHelperDelegate adsHelperDelegate) {
        this.adsHelperDelegate = adsHelperDelegate;
    }
}
