/*
 * Sets up Firebase Analytics and Remote Config and gives typed, default-backed reads of remote
 * parameters. init must run first: it creates the analytics instance and starts an asynchronous
 * fetch whose success activates the values and raises FirebaseRemoteConfigLoaded. Until that flag
 * is set, every getter returns the caller's default, so ad code that reads adsBannerSingle or
 * adsInterstitialSingle early sees false and keeps its multi-request behaviour. Bot sessions skip
 * all setup and stay on defaults.
 */
package com.galsatix.spades.free;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

public class FirebaseHelper {

    private static FirebaseHelper instance = new FirebaseHelper();
    private FirebaseAnalytics mFirebaseAnalytics;
    static public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Written from the activation callback and read by every getter. While it is false the config
     * object is never touched, which also covers bot sessions where that object stays null.
     */
    static public boolean FirebaseRemoteConfigLoaded = false;


    public static FirebaseAnalytics init(Context context){
        // Bot sessions never start Firebase, so mFirebaseAnalytics stays null and
        // sendGenerateLeadEvent sends nothing.
        if(MainActivity.isBot()) return null;

        FirebaseApp.initializeApp(context);
        instance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        instance.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        initRemoteConfig(context);

        return instance.mFirebaseAnalytics;
    }

    public static void initRemoteConfig(Context context){
        if(MainActivity.isBot()) return;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // This is the minimum fetch interval: within 3600 seconds of the last successful fetch,
        // the SDK answers from its cache instead of the network.
        long cacheExpirationSecs = 3600;
        mFirebaseRemoteConfig.fetch(cacheExpirationSecs)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i("Spades_", "FirebaseRemoteConfig Fetch Succeeded");
                            mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                @Override
                                public void onComplete(Task<Boolean> activated) {
                                    // Runs once activation completes, so getters read the fetched
                                    // values from here on.
                                    FirebaseRemoteConfigLoaded = true;
                                }
                            });
                        } else {
                            // On failure the flag stays false, and getters keep returning defaults
                            // unless initRemoteConfig is called again.
                            Log.i("Spades_", "FirebaseRemoteConfig Fetch Failed");
                        }
                    }
                });
    }

    /**
     * The four getters share one pattern: the remote value replaces the default only when config
     * is loaded and the key is present. For example, getFirebaseParameterLong("x", 5) returns 5
     * before activation.
     */
    public static long getFirebaseParameterLong(String paramKey, long defaultValue){
        if(firebaseRemoteParameterExists(paramKey)){
            defaultValue = mFirebaseRemoteConfig.getLong(paramKey);
            Log.i("Spades_", "Firebase Paramater:"+paramKey+" value:"+defaultValue);
        }
        return defaultValue;
    }

    public static boolean getFirebaseParameterBoolean(String paramKey, boolean defaultValue){
        if(firebaseRemoteParameterExists(paramKey)){
            defaultValue = mFirebaseRemoteConfig.getBoolean(paramKey);
            Log.i("Spades_", "Firebase Paramater:"+paramKey+" value:"+defaultValue);
        }
        return defaultValue;
    }

    public static String getFirebaseParameterString(String paramKey, String defaultValue){
        if(firebaseRemoteParameterExists(paramKey)){
            defaultValue = mFirebaseRemoteConfig.getString(paramKey);
            Log.i("Spades_", "Firebase Paramater:"+paramKey+" value:"+defaultValue);
        }
        return defaultValue;
    }

    public static double getFirebaseParameterDouble(String paramKey, double defaultValue){
        if(firebaseRemoteParameterExists(paramKey)){
            defaultValue = mFirebaseRemoteConfig.getDouble(paramKey);
            Log.i("Spades_", "Firebase Paramater:"+paramKey+" value:"+defaultValue);
        }
        return defaultValue;
    }

    public static boolean firebaseRemoteParameterExists(String paramKey){
        if(!FirebaseRemoteConfigLoaded) return false;
        // A key that is absent from this map falls back to the caller's default.
        Map<String, FirebaseRemoteConfigValue> confMap = mFirebaseRemoteConfig.getAll();
        if(!confMap.containsKey(paramKey)) return false;
        return true;
    }

    public static boolean adsBannerSingle(){
        // The result is inverted because the key names multiple requests. A remote true or a
        // missing key yields false, which keeps the waterfall; only a remote false enables the
        // single ad unit.
        return !getFirebaseParameterBoolean("ads_multiple_requests_banner", true);
    }

    public static boolean adsInterstitialSingle(){
        return !getFirebaseParameterBoolean("ads_multiple_requests_interstitial", true);
    }

    /**
     * Logs an empty generate_lead event; this does nothing until init has created analytics.
     */
    public static void sendGenerateLeadEvent(){
        if (instance.mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        instance.mFirebaseAnalytics.logEvent("generate_lead", bundle);
    }
}
