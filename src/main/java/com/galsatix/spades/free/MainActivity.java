/*
 * Hosts the Cocos2d-x game and connects the native game code to Android services: ad consent,
 * banner and interstitial ads, Play Games sign-in, multiplayer tournaments, analytics and remote
 * config. onCreate records the screen size and app version, starts a silent Play Games
 * authentication check and a UMP consent update, then creates the game app object. Ads start only
 * through javaStartAd, which confirmAds or a dismissed consent form calls; it sets Chartboost
 * consent, initializes MobileAds off the main thread and then builds the banner and interstitial
 * on the UI thread. Static entry points reach the live instance through a weak reference and log
 * or return when it is gone. Consent and sign-in flags are static fields mirrored to
 * SharedPreferences, and multiplayer calls go to a MultiplayerHelper that the first entry point
 * needing it creates.
 */
package com.galsatix.spades.free;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsatix.spades.free.ads.Ads3Interstitial;
import com.galsatix.spades.free.ads.Ads6Helper;
import com.galsatix.spades.free.old_version.OldVersionHelper;
import com.galsatix.spades.free.tournaments_sfs.MultiplayerHelper;
import com.galsatix.spades.free.tournaments_sfs.utils.ImageDownloadListener;
import com.galsatix.spades.free.tournaments_sfs.utils.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
    /**
     * Compile-time switch that picks the publisher ID below; while it is false the non-test ID is
     * used.
     */
    public static final boolean TEST_ADS = false;
    public static final String TAG = "Spades_";
    public static final String Privacy_URL = "http://www.privacy-policy.example/privacystatement-googleplay/";
    public static final String PublisherID = TEST_ADS ? "ca-app-pub-3940256099942544/6300978111" : "ca-app-pub-0000000000000000/0000000000";
    /**
     * Filled in onCreate from PackageManager; the lookup failing leaves 0 and "ERROR version",
     * which javaGetVersionCode and javaGetVersion then return.
     */
    static int versionCode;
    static String versionName;
    /**
     * Key in the default SharedPreferences that records whether Play Games authentication last
     * succeeded; setGoogleSignIn writes it and isGoogleSignIn reads it, defaulting to false.
     */
    private static final String prefGoogleSignIn = "prefGoogleSignIn";
    /**
     * Set to true just before the app hands the screen to another activity (privacy page, store
     * page, sign-in); nothing in this class sets it back to false.
     */
    public static boolean isSkeepOpenAd = false;
    /**
     * True between onStart and onStop, so it reflects whether the activity is visible rather than
     * whether it has focus.
     */
    public static boolean isActive = false;
    /**
     * Held weakly so the static field does not keep a destroyed activity alive; getActivity can
     * therefore return null even after onCreate has run.
     */
    public static WeakReference<MainActivity> mainActivity;
    Ads3Interstitial ads3Interstitial = new Ads3Interstitial();
    private Ads6Helper ads6Helper;
    /**
     * Holds a Configuration.ORIENTATION_* value; onConfigurationChanged and
     * getBannerAdHeightPercent refresh it and isLandscape reads it.
     */
    public int currentOrientation;
    /**
     * screenWidth always holds the shorter side and screenHeight the longer, whatever the
     * orientation; a 2340x1080 display gives 1080 and 2340 in both portrait and landscape.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Set in onPause and cleared in onResume; the multiplayer pause timer reads it to decide
     * whether the player is still away.
     */
    public boolean appPaused = false;
    /**
     * True after the consent form closes without OBTAINED status; javaStartAd reads it to choose
     * Chartboost consent, and it is stored under "non_personalized" in the "save" preferences.
     */
    static boolean non_personalized = false;
    /**
     * Loaded from "save" with a default of true, so a fresh install counts as needing consent
     * until the UMP update reports a status other than REQUIRED.
     */
    static boolean google_consent_needed;
    /**
     * Language index kept in 0..3 by switchLanguage and stored in the "Settings" preferences.
     */
    static int Language;
    /**
     * Local privacy-screen acceptance flag; it matters only while the remote consent check is off
     * (see consentOrPrivacyNeeded).
     */
    static boolean consent_confirmation_needed;
    private FirebaseAnalytics mFirebaseAnalytics;
    public MultiplayerHelper multiplayerHelper;
    /**
     * Cancellable waiting dialog from startWaiting; created on first use and set to null after a
     * successful dismiss.
     */
    private ProgressDialog dlg;
    /**
     * Waiting dialog with no button from startWaiting2; only stopWaiting(true) dismisses it.
     */
    private ProgressDialog dlgLock;
    /**
     * Set by both startWaiting methods and cleared by stopWaiting.
     */
    private boolean leagueBlocked;

    /**
     * Builds a JSON-shaped text from fixed sample data and writes it to the log under the tag
     * "cocos2".
     */
    private void test1() {
        int best_scores[] = new int[8];
        best_scores[0] = 100;
        best_scores[1] = 90;
        best_scores[2] = 80;

        StringBuffer buff = new StringBuffer("{\n\"version\":1,\n");

        StringBuffer best_text = new StringBuffer();
        // Only positive scores are joined, so the sample values 100, 90, 80 and five zeros give
        // the array text "100,90,80".
        for (int i = 0; i < 8; i++) {
            int score = best_scores[i];
            if (score > 0) {
                if (best_text.length() > 0)
                    best_text.append(",");
                best_text.append("" + score);
            }
        }
        buff.append("\"best_scores\":[" + best_text.toString() + "],\n");

        boolean[] g_out = new boolean[52];
        StringBuilder g_out_text = new StringBuilder();

        // Every index divisible by 3 becomes "1", so the 52 flags start "1,0,0,1,0,0,1" and so on.
        for (int i = 0; i < 52; i++) {
            g_out[i] = i % 3 == 0;
            if (g_out_text.length() > 0)
                g_out_text.append(",");
            g_out_text.append(g_out[i] ? "1" : "0");
        }

        buff.append("\"g_out\":[" + g_out_text.toString() + "],\n");

        Log.i("cocos2", buff.toString());


    }

    /**
     * The steps are ordered: the weak reference, analytics and screen size come before the
     * engine's super.onCreate, and the App.app game object is created last because onPause,
     * onResume and onDestroy call into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Set first so any static helper that runs during the rest of startup can already find
        // this instance.
        mainActivity = new WeakReference<>(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Analytics is set up before the engine starts so that javaSendEventFirebase has a target
        // from the first native call.
        mFirebaseAnalytics = FirebaseHelper.init(this);

        DisplayMetrics displayMetrics = getDisplayMetrics(this);
        // Max and min make the values independent of how the device was held at launch.
        screenHeight = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        screenWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

        Log.i(TAG, "onCreate1");

        Log.i(TAG, "onCreate2");
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate3");

        // The permitAll policy lets disk and network access on the main thread run without
        // StrictMode penalties for this thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Makes the hardware volume keys change the music stream, which the game audio uses,
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        currentOrientation = getResources().getConfiguration().orientation;

        Ads6Helper.setIsBannerAds6(true, this);

        Log.i(TAG, "onCreate3 1");

        // From API 23 the status bar stops being translucent, and clearing
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps its icons drawn in the light style over a dark
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(0x80000000);

            int flags = w.getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            w.getDecorView().setSystemUiVisibility(flags);
        }

        // Version values come from the installed package; NameNotFoundException falls back to the
        // error values noted on the fields.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "ERROR version";
            versionCode = 0;
        }

        // The Play Games SDK must be initialized before gamePlayInit0 asks it for a sign-in client
        // and starts the silent authentication check.
        com.google.android.gms.games.PlayGamesSdk.initialize(this);
        gamePlayInit0();
        // The saved consent flags are loaded before initConsentGoogle, so its asynchronous result
        // overwrites these values rather than being overwritten by them.
        google_consent_needed = getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("google_consent_needed", true);
        non_personalized = getSharedPreferences("save", Context.MODE_PRIVATE).getBoolean("non_personalized", false);

        initConsentGoogle();

        Language = getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("Language", 0);
        consent_confirmation_needed = getSharedPreferences("Consent", Context.MODE_PRIVATE).getBoolean("consent_confirmation_needed", true);
        App.app = new GameMIDlet();

        Log.i(TAG, "onCreate end");

    }

    static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Returns null both before onCreate has run and after the activity has been garbage-collected,
     * so callers must check the result.
     */
    public static MainActivity getActivity() {
        if (mainActivity == null)
            return null;
        return mainActivity.get();
    }

    /**
     * Cycles through four values: 0 to 1 to 2 to 3 and back to 0 (3 + 1 = 4, and 4 % 4 = 0); the
     * new value is saved at once.
     */
    public static void switchLanguage() {
        Language = (Language + 1) % 4;
        getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Language", Language).apply();
    }

    /** The privacy screen's Accept: kept, and the ads start. */
    public static void confirmAds() {
        // Saving false means consentOrPrivacyNeeded reports no privacy screen on later launches
        // while the remote consent check stays off.
        consent_confirmation_needed = false;
        getActivity().getSharedPreferences("Consent", Context.MODE_PRIVATE).edit().putBoolean("consent_confirmation_needed", false).apply();
        javaStartAd();
    }

    /**
     * While the remote flag consent_dialog_enabled is on, the UMP-driven google_consent_needed
     * decides; otherwise the local privacy confirmation decides.
     */
    public boolean consentOrPrivacyNeeded() {
        return javaConsentCheckEnabled() ? google_consent_needed : consent_confirmation_needed;
    }

    /**
     * The level is sent as the event's VALUE parameter; javaSendEventFirebase leaves out the value
     * when it is negative.
     */
    public void logEventLevelStart(int level) {
        javaSendEventFirebase("level_start", level);
    }

    public void logEventLevelEnd(int level) {
        javaSendEventFirebase("level_end", level);
    }

    /** There is no billing in this build, so the full version can't be bought. */
    public void openFull() {
        Log.i(TAG, "openFull: no billing in this build");
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    public static String javaGetVersion() {
        return versionName;
    }

    public static int javaGetVersionCode() {
        return versionCode;
    }
    /**
     * Returns false when there is no activity; the result is only as fresh as the last update of
     * currentOrientation.
     */
    public static boolean isLandscape() {
        MainActivity activity = getActivity();
        return activity != null && activity.currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Null until initAds has created the helper after MobileAds initialization.
     */
    public AdView getAdView() {
        if (ads6Helper == null)
            return null;
        return ads6Helper.adView;
    }

    /**
     * Gives the banner height as a fraction of the screen's current vertical extent. Example: a
     * 138 px banner on a 1080x2340 screen gives 138/2340 ≈ 0.059 in portrait and 138/1080 ≈ 0.128
     * in landscape. It returns 0 when there is no activity.
     */
    public static float getBannerAdHeightPercent() {
        MainActivity activity = getActivity();
        if (activity == null) return 0.0f;
        if (activity.isBuy(activity)) {
            return 0.0f;
        }
        DisplayMetrics dm = getDisplayMetrics(activity);
        // Reads the orientation again before isLandscape uses it, so a rotation that
        // onConfigurationChanged has not yet handled still counts.
        activity.currentOrientation = activity.getResources().getConfiguration().orientation;
        int height = AdSize.BANNER.getHeightInPixels(activity);

        Log.i(TAG, "heightPixels="+dm.heightPixels+", widthPixels="+dm.widthPixels + ", isLandscape="+activity.isLandscape());

        // In landscape the vertical extent is the shorter side, and in portrait it is the longer
        // side.
        float currentHeight = activity.isLandscape()?
  				Math.min(dm.heightPixels, dm.widthPixels)
                : Math.max(dm.heightPixels, dm.widthPixels);
        float percent = (float)height / currentHeight;
        Log.i(TAG, "heightDp="+height+", ratio="+percent+", height="+currentHeight);
        return percent;
    }

    /**
     * Drops the loaded interstitial and requests a new one; canShowSmartInterstitial returns false
     * until the new load fills the field again.
     */
    public void resetAds() {
        if (ads3Interstitial != null) {
            ads3Interstitial.interstitial = null;
            ads3Interstitial.callRequest(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "config changed: " + newConfig.orientation + ", was: " + currentOrientation);
        super.onConfigurationChanged(newConfig);
        int newRotation = newConfig.orientation;
        // Only a real orientation change reloads the interstitial; other configuration changes
        // that keep the same orientation leave it alone.
        if (newRotation != currentOrientation) {
            Log.d(TAG, "resetAds");
            currentOrientation = newRotation;
            resetAds();
        }
        if (newRotation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "Portrait");
        } else if (newRotation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "Landscape");
        } else {
            Log.w(TAG, "other: " + newRotation);
        }
    }

    /**
     * Empty body, so calls from the game have no effect.
     */
    public static void changeBannerAdVisibility(boolean visible) {}
    /**
     * Starts ad SDKs on a worker thread. Chartboost consent is set first, then MobileAds is
     * initialized, and its completion callback posts initAds to the UI thread because initAds
     * creates views. It returns at once when there is no activity.
     */
    public static void javaStartAd() {
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null) return;

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads non_personalized when the thread runs, so the flag must be set before
                // javaStartAd is called: NON_BEHAVIORAL and OPT_OUT_SALE when it is true,
                // BEHAVIORAL and OPT_IN_SALE otherwise.
                if(non_personalized) {
                    GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL);
                    Chartboost.addDataUseConsent(getContext(), gdpr);

                    CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE);
                    Chartboost.addDataUseConsent(getContext(), ccpa);
                } else {
                    GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
                    Chartboost.addDataUseConsent(getContext(), gdpr);

                    CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE);
                    Chartboost.addDataUseConsent(getContext(), ccpa);
                }
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // The activity is looked up again because initialization can finish after
                        // the instance captured above has gone.
                        MainActivity activity = MainActivity.getActivity();
                        if(activity == null)
                        {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.initAds();
                            }
                        });
                    }
                });
            }
        });
        thr.start();
    }

    /**
     * Creates a banner-sized AdView and overlays it on the content at the bottom center with
     * addContentView; of the two background colors set, the later call (transparent) is the one
     * that stays.
     */
    private void createAdView() {
        ads6Helper.adView = new AdView(this);
        ads6Helper.adView.setAdSize(AdSize.BANNER);
        ads6Helper.adView.setBackgroundColor(0xff000000);
        ads6Helper.adView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        addContentView(ads6Helper.adView, adParams);

	}

    /**
     * Runs on the UI thread after MobileAds initialization. It creates the helper and banner view,
     * records the banner size in pixels, and then requests both the banner and the interstitial.
     */
    private void initAds() {
        Log.i(TAG, "initAds");
        ads6Helper = new Ads6Helper();
        createAdView();

        AdSize size = AdSize.BANNER;
        ads6Helper.adHeight = size.getHeightInPixels(this);
        ads6Helper.adWidth = size.getWidthInPixels(this);
        Log.i(TAG, "adHeight=" + ads6Helper.adHeight);

        isLandscape();

        ads6Helper.callRequest(this, ads6Helper.adView);
        ads3Interstitial.callRequest(this);
    }

    /**
     * Removes the current banner from the content root and destroys it before creating a
     * replacement; ads6Helper must already exist, which means initAds has run.
     */
    public AdView ReCreateAdView() {
        Log.i(TAG, "ReCreateAdView");
        if (ads6Helper.adView != null) {
            ViewGroup mainView = (ViewGroup) findViewById(android.R.id.content);
            mainView.removeView(ads6Helper.adView);
            ads6Helper.adView.destroy();
            ads6Helper.adView = null;
        }
        createAdView();
        return ads6Helper.adView;
    }

    /**
     * Opens the privacy page in an external viewer. isSkeepOpenAd is set before the activity
     * starts, and failures such as having no handler are only logged.
     */
    public static void openPrivacy() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Privacy_URL));
            isSkeepOpenAd = true;
            MainActivity activity = getActivity();
            if(activity!=null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "openPrivacy", e);
        }
    }

    /**
     * These four getters read Firebase remote parameters through FirebaseHelper with the defaults
     * "", false, 0 and 0.0 passed for each type.
     */
    public static String tagManager_getString(String key) {
        return FirebaseHelper.getFirebaseParameterString(key, "");
    }

    public static boolean tagManager_getBoolean(String key) {
        return FirebaseHelper.getFirebaseParameterBoolean(key, false);
    }

    public static long tagManager_getLong(String key) {
        return FirebaseHelper.getFirebaseParameterLong(key, 0);
    }

    public static double tagManager_getDouble(String key) {
        return FirebaseHelper.getFirebaseParameterDouble(key, 0.0);
    }

    /**
     * Records the same lead both as a Firebase event and as an Adjust event with a fixed event
     * token.
     */
    public static void javaSendGenerateLead() {
        FirebaseHelper.sendGenerateLeadEvent();
        AdjustEvent adjust_event = new AdjustEvent("pjnde3");
        Adjust.trackEvent(adjust_event);
    }

    /**
     * True only once an interstitial has loaded into ads3Interstitial, and false again after
     * resetAds clears it.
     */
    public static boolean canShowSmartInterstitial() {
        MainActivity activity = getActivity();
        return activity != null && activity.ads3Interstitial.interstitial != null;
    }

    /**
     * Showing is posted to the UI thread so the method can be called from any thread; with no
     * activity nothing happens.
     */
    public static void smart_interstitial_show() {
        final MainActivity activity = MainActivity.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.ads3Interstitial.showInterstitial(activity);
                }
            });
        }
    }

    /**
     * Returns null when there is no activity; otherwise it returns a plain request built by
     * getAdRequest with no extras.
     */
    public static AdRequest createAdRequest() {
        MainActivity activity = getActivity();
        if (activity == null) return null;
        return activity.getAdRequest();
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void javaCallRateGame() {
        MainActivity activity = getActivity();
        if (activity == null) return;
        String url = "market://details?id=" + activity.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            isSkeepOpenAd = true;
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "javaCallReview", e);
        }
    }

    /**
     * Returns the ConnectivityManager type of the active connected network, for example
     * TYPE_MOBILE (0) or TYPE_WIFI (1), or -1 when none is connected; initTournament treats any
     * negative value as offline.
     */
    public static int getNetworkState() {
        Log.i(TAG, "getNetworkState start");
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.i(TAG, "getNetworkState end1: " + activeNetwork.getType());
            return activeNetwork.getType();
        }
        Log.i(TAG, "getNetworkState end2");
        return -1;
    }

    @Override
    protected void onDestroy() {
        // The game app object is torn down before the platform destroys the activity.
        App.app.destroyApp(true);
        super.onDestroy();
    }

    private Timer pauseTimer;

    @Override
    protected void onPause() {
        // The engine and Adjust are told about the pause before appPaused is set and the
        // multiplayer grace timer is considered.
        super.onPause();
        App.app.pauseApp();
        Adjust.onPause();
        appPaused = true;
        // A live multiplayer game gets a 30000 ms (30 s) grace period. onResume cancels the timer
        // and clears appPaused. Otherwise the game is marked over and the room is left.
        if (multiplayerHelper != null && multiplayerHelper.currentState == MultiplayerHelper.STATE_PLAYING) {
            Log.i("cocos_mp", "Set Wait timer");
            // leave the running multiplayer game if the app is still paused after 30 seconds
            (pauseTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i("cocos_mp", "OnTimer: " + appPaused);
                    // A resume that happens after the task has started is caught here, because
                    // cancelling the Timer does not stop a task that is already running.
                    if (!appPaused) return;
                    // The Java-side state is marked over first; the native state change and the
                    // leaving of the room are then posted to the GL thread where the engine runs.
                    multiplayerHelper.currentState = MultiplayerHelper.STATE_GAMEOVER;
                    MainActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeSetMultiplayerGameState(MultiplayerHelper.STATE_GAMEOVER);
                                systemMultiplayerLeaveGame();
                            }
                        });
                    }
                }
            }, 30000);
        }
    }

    /**
     * Restarts the engine and clears appPaused before cancelling the timer, so a task that is
     * already running also sees that the app is back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.app.startApp();
        appPaused = false;
        if (pauseTimer != null) pauseTimer.cancel();
        Adjust.onResume();
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on this window only.
     */
    public void setScreenTimeoutOff(boolean off) {
        Log.i(TAG, "setScreenTimeoutOff: " + off);
        if (off) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Always returns false in this build, so callers never take their purchased-version branches.
     */
    public static boolean isBuy( Context context) { return false; }
    public static native boolean cppBuyValidate(int resultCode, int billingResponseCode, String purchaseToken, String developerPayload);

    /**
     * Empty body, so the event calls in logConsentFormResults have no effect through this path.
     */
    public static void javaLogEventParam0(String c, String eventName, String pName, int sValue) {}
    static boolean _initTournaments = false;
    public static void initTournaments() {
        // The flag is set before the activity check, so the request is recorded even when there is
        // no activity.
        _initTournaments = true;
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null initTournaments");
            return;
        }
        activity.initTournament();
    }

    /**
     * Requests user JSON version 0; multiplayerHelper must already exist.
     */
    public void reInitTournament()
    {
        multiplayerHelper.getUserJson(0);
    }
    /**
     * Always ensures a helper exists, but when getNetworkState reports -1 it skips doLogin, so an
     * offline start leaves a helper that has not logged in.
     */
    public void initTournament() {
        if (multiplayerHelper == null) {
            multiplayerHelper = new MultiplayerHelper(this);
        }
        if (MainActivity.getNetworkState() < 0) return;

        multiplayerHelper.doLogin();
    }
    private static Boolean isBot1 = null;
    /**
     * The result is cached after the first call. isBot1 is set to false before the lookup, so an
     * exception leaves false and later calls do not retry.
     */
    public static boolean isBot()
    {
        Log.i(MainActivity.TAG, "isBot="+isBot1);
        if(isBot1 == null) {
            try {
                isBot1 = false;
                String android_id = Settings.Secure.getString(MainActivity.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.i(MainActivity.TAG, "android_id=" + android_id);
                if (android_id.equals("84ca7f93339d964b")) {
                    isBot1 = true;
                }
            } catch (Exception e) {
                Log.e(MainActivity.TAG, "isBot fail", e);
            }
        }

        return isBot1;
    }
    /**
     * With the saved sign-in flag (or isBot) it fetches user JSON through the helper, which
     * initTournaments creates and logs in when online. Otherwise it starts Play Games sign-in and
     * only creates the helper; after sign-in succeeds, gamePlayGetPlayer requests the user JSON.
     */
    public static void getUserJson(int version) {
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null getUserJson");
            return;
        }
        boolean isGoogleSignIn = isGoogleSignIn(activity);
        if(!isGoogleSignIn) isGoogleSignIn = isBot();

        Log.i(TAG, "getUserJson, isGoogleSignIn="+isGoogleSignIn);
        if(isGoogleSignIn) {
            if (activity.multiplayerHelper == null) initTournaments();
            activity.multiplayerHelper.getUserJson(version);
        } else {
            gamePlayLogin(0);
            if (activity.multiplayerHelper == null) {
                activity.multiplayerHelper = new MultiplayerHelper(activity);
            }
        }

    }
    /**
     * Needs an existing helper; with no activity or no helper the request is logged and dropped.
     */
    public static void getCurrentTournament(int tid, int version) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null getCurrentTournament");
            return;
        }
        activity.multiplayerHelper.getCurrentTournament(tid, version);
    }

    /**
     * Same precondition as getCurrentTournament: with no activity or no helper the call is logged
     * and dropped.
     */
    public static void getLastTournament(int series) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null getLastTournament");
            return;
        }
        activity.multiplayerHelper.getLastTournament(series);
    }

    /**
     * The helper is created when missing. The third and fourth arguments become 1,0 when results >
     * 0 and 0,1 otherwise (results = 3 gives 1,0; results = 0 gives 0,1); user JSON is then
     * requested with tid as the version.
     */
    public static void setNewRating(int tid, int cards, int results) {
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null setNewRating");
            return;
        }
        if (activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null setNewRating2");
            if (activity.multiplayerHelper == null) {
                activity.multiplayerHelper = new MultiplayerHelper(activity);
            }
        }
        activity.multiplayerHelper.setNewRating(tid, cards, results>0?1:0, results>0?0:1, 0, 0, 0);
        activity.multiplayerHelper.getUserJson(tid);
    }

    /**
     * Creates the helper when missing, so a game can start without any earlier tournament call.
     */
    public static void startMultiplayerGame(int type) {
        MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null startMultiplayerGame");
            return;
        }
        if (activity.multiplayerHelper == null) {
            activity.multiplayerHelper = new MultiplayerHelper(activity);
        }

        activity.multiplayerHelper.startMultiplayerGame(type);
    }
	/**
	 * Forwards the deck text to the helper's sendMap; without a helper it is logged and dropped.
	 */
	public static void systemInitMultiplayerGame(String deck) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null systemInitMultiplayerGame");
            return;
        }
        activity.multiplayerHelper.sendMap(deck);
	}

    /**
     * Passes the four state values to the helper unchanged.
     */
    public static void systemMultiplayerSendState(int b, int r, int g, int gvr) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null systemMultiplayerSendState");
            return;
        }
        activity.multiplayerHelper.sendState(b, r, g, gvr);
	};
    /**
     * Also reached from the pause timer when a paused multiplayer game runs out of grace time.
     */
    public static void systemMultiplayerLeaveGame() {

        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null systemMultiplayerLeaveGame");
            return;
        }
        activity.multiplayerHelper.doLeaveRoom();
    };

    /**
     * Null until gamePlayInit0 runs and set back to null on logout or account deletion, which
     * makes gamePlayLogin create it again.
     */
    private GamesSignInClient gamesSignInClient = null;
    public Player gamePlayPlayer = null;
    public boolean gamePlayIsAuthenticated = false;
    /**
     * Type 1 does nothing, and type 2 acts only while authenticated. It clears the client, player
     * and saved flag on the UI thread, deletes the cached avatar file, tells native code that the
     * image and login name are now empty, and refreshes the tournament user. Other types do
     * nothing, and all of it requires a helper.
     */
    public static void gamePlayLoguot(final int type) {
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null gamePlayLogout");
            return;
        }
        Log.i(TAG, "gamePlayLoguot="+type);

        if(type == 1) {
            return;
        }

        if(type==2)
        {
            if(activity.gamePlayIsAuthenticated) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "Loguot Google");

                        MainActivity activity = getActivity();
                        if(activity == null) return;
                        activity.gamesSignInClient = null;
                        activity.gamePlayPlayer = null;
                        activity.gamePlayIsAuthenticated = false;
                        setGoogleSignIn(activity, false);

                        File img_file = new File(activity.getApplicationContext().getFilesDir(), "selfGoogleImg.png");
                        if(img_file.exists()) img_file.delete();

                        MainActivity.nativeSelfImageLoadedS();
                        cppGamePlayIsLoggedIn("");
                        activity.reInitTournament();
                    }
                })
                ;
            }
        }
    }

    /**
     * Asks the helper to delete the account and, when authenticated, clears the local sign-in
     * state and the cached avatar as logout does, but without the native notifications or the user
     * refresh.
     */
    public static void gamePlayDeleteAccount() {
        Log.i(TAG, "gamePlayDeleteAccount");
        MainActivity activity = getActivity();
        if (activity == null || activity.multiplayerHelper == null) {
            Log.e(TAG, "activity == null gamePlayLogin");
            return;
        }
        activity.multiplayerHelper.deleteAccount();
        if(activity.gamePlayIsAuthenticated) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Logout Google2");

                    MainActivity activity = getActivity();
                    if(activity == null) return;
                    activity.gamesSignInClient = null;
                    activity.gamePlayPlayer = null;
                    activity.gamePlayIsAuthenticated = false;
                    setGoogleSignIn(activity, false);

                    File img_file = new File(activity.getApplicationContext().getFilesDir(), "selfGoogleImg.png");
                    if(img_file.exists()) img_file.delete();
                }
            })
            ;
        }
    }

    /**
     * Only type 0 acts, and only while not authenticated: on the UI thread it rebuilds the sign-in
     * client if logout cleared it and then starts interactive sign-in.
     */
    public static void gamePlayLogin(final int type) {
        Log.i(TAG, "gamePlayLogin="+type);
        final MainActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "activity == null gamePlayLogin");
            return;
        }
        if(type == 1) {
            return;
        }

        if(type==0) {
            Log.i(TAG, "gamePlayIsAuthenticated="+activity.gamePlayIsAuthenticated);
            if(!activity.gamePlayIsAuthenticated)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity activity = getActivity();
                        if(activity == null) return;
                        if(activity.gamesSignInClient==null) activity.gamePlayInit0();
                        activity.gamePlayLogin0();
                    }
                })
                ;
            }
        }
    }
    
    /**
     * The authentication check is asynchronous. Success stores the flag in preferences and fetches
     * the player, and failure stores false; gamePlayIsAuthenticated stays false until the callback
     * runs.
     */
    private void gamePlayInit0() {
        Log.i(TAG, "gamePlayInit() start");

        Log.i(TAG, "gamePlayInit() 2");
        gamesSignInClient = PlayGames.getGamesSignInClient(this);
        Log.i(TAG, "gamePlayInit() 3");

        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                // The result is read only when the task succeeded, so a failed task counts as not
                // authenticated instead of throwing.
                gamePlayIsAuthenticated = task.isSuccessful() &&
                        task.getResult().isAuthenticated();

                if(gamePlayIsAuthenticated) {
                    Log.d(TAG, "gamePlayInit() gamePlayIsAuthenticated=true");

                    MainActivity activity = getActivity();
                    if (activity != null) {
                        setGoogleSignIn(activity, true);
                        gamePlayGetPlayer();
                    }
                } else {
                    Log.d(TAG, "gamePlayInit() gamePlayIsAuthenticated=false");

                    MainActivity activity = getActivity();
                    if (activity != null) setGoogleSignIn(activity, false);
                }
            }});
        Log.i(TAG, "gamePlayInit() end");
    }

    /**
     * Interactive sign-in. isSkeepOpenAd is set first, as for other screens that leave the game.
     * On success the flag is saved and the player fetched; on failure only the in-memory flag
     * becomes false and the saved preference stays as it was.
     */
    private void gamePlayLogin0() {
        Log.i(TAG, "gamePlayLogin0 start1");
        isSkeepOpenAd = true;

        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                Log.i(TAG, "gamePlayLogin0 start2");
                gamePlayIsAuthenticated = task.isSuccessful() &&
                        task.getResult().isAuthenticated();

                Log.i(TAG, "gamePlayLogin0 start3");

                if(gamePlayIsAuthenticated) {
                    setGoogleSignIn(MainActivity.this, true);
                    Log.d(TAG, "gamePlayLogin0 gamePlayIsAuthenticated=true");
                    gamePlayGetPlayer();
                } else {
                    Log.d(TAG, "gamePlayLogin0 gamePlayIsAuthenticated=false");

                }
            }});
    }

    /**
     * Both helpers use the default SharedPreferences under the prefGoogleSignIn key.
     */
    private static void setGoogleSignIn(Context c, boolean b) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        sp.edit().putBoolean(prefGoogleSignIn, b).apply();
    }
    private static boolean isGoogleSignIn(Context c) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        return sp.getBoolean(prefGoogleSignIn, false);
    }

    /**
     * A one-time flag: it returns true once and clears the saved value, so the next call returns
     * false; an unset key also gives false.
     */
    public boolean isNeedUpdateImage()
    {
        if (!getPreferences(Context.MODE_PRIVATE).getBoolean("isNeedUpdateImage", false))
            return false;
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean("isNeedUpdateImage", false).apply();
        return true;
    }

    /**
     * On success it stores the player and refreshes tournament data (both branches end in the
     * helper's getUserJson(0)), then downloads the player icon and notifies native code when the
     * download completes. Failure is only logged.
     */
    void gamePlayGetPlayer() {
        Log.i(TAG, "gamePlayGetPlayer0");
        PlayGames.getPlayersClient(Objects.requireNonNull(getActivity()))
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    gamePlayPlayer = task.getResult();
                    Log.i(TAG, "gamePlayGetPlayer1=" + gamePlayPlayer.getDisplayName() + ", multiplayerHelper="+multiplayerHelper);
                    if (multiplayerHelper != null) Log.i(TAG, "multiplayerHelper.isLogined()="+multiplayerHelper.isLogined());

                    if (multiplayerHelper != null) {
                        if (multiplayerHelper.isLogined()) {
                            reInitTournament();
                        } else {
                            multiplayerHelper.getUserJson(0);
                        }
                    }

                    ImageDownloader.download(getActivity(), gamePlayPlayer.getIconImageUrl(), new ImageDownloadListener() {
                        @Override
                        public void onCompleted(boolean isStart) {
                            Log.i(TAG, "nativeSelfImageLoaded");
                            nativeSelfImageLoadedS();
                        }
                    });
                } else {
                    Log.i(TAG, "gamePlayGetPlayer error");
                }
            }
        });
    }
    public static native void cppGamePlayIsLoggedIn(String s);

    /**
     * The dialog is reused across calls. setCancelable(false) blocks the back key, so the Cancel
     * button, which leaves the room, or stopWaiting is the way out.
     */
    public void startWaiting() {
		leagueBlocked = true;
		runOnUiThread(new Runnable() {
			public void run() {
				if (dlg == null) {
					dlg = new ProgressDialog(MainActivity.getActivity());
				}
				dlg.setMessage(getString(R.string.dialog_wait));
				dlg.setCancelable(false);
				dlg.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						multiplayerHelper.doLeaveRoom();
					}
				});
				dlg.show();
			}
		});
	}

	/**
	 * Same pattern with no button, so the player cannot close it; only stopWaiting(true) dismisses
	 * it.
	 */
	public void startWaiting2() {
		leagueBlocked = true;
        Log.i("cocos_mp", "startWaiting2");
		runOnUiThread(new Runnable() {
			public void run() {
				if (dlgLock == null) {
					dlgLock = new ProgressDialog(MainActivity.getActivity());
				}
				dlgLock.setMessage(getString(R.string.dialog_wait2));
				dlgLock.setCancelable(false);
				dlgLock.show();
			}
		});
	}

	/**
	 * Closes only the cancellable dialog and leaves the lock dialog showing.
	 */
	public void stopWaiting() {
	    stopWaiting(false);
	}

	/**
	 * A failed dismiss is logged and leaves the field set, so the next start reuses that dialog
	 * object.
	 */
	public void stopWaiting(boolean close_lock) {
        Log.i("cocos_mp", "stopWaiting: "+dlg);
		leagueBlocked = false;
		if (dlg != null) {
            Log.i("cocos_mp", "stopWaiting DLG Dismiss");
            try {
                dlg.dismiss();
                dlg = null;
            }

            catch (Exception e)
            {
                Log.e("cocos_mp", "stopWaiting DLG Dismiss", e);
            }
        }
        if(close_lock) {
            if (dlgLock != null) {
                try {
                    dlgLock.dismiss();
                    dlgLock = null;
                } catch (Exception e) {
                    Log.e("cocos_mp", "stopWaiting dlgLock", e);
                }
            }
        }
	}

    /**
     * Empty bodies, so calls from the game have no effect.
     */
    public static void anrPingPongPause(boolean state) {}
    public static void askPrices() {}

    /**
     * consentForm is non-null only after loadForm succeeds; javaConsentFormCanShow and
     * javaConsentFormShow depend on that.
     */
    private ConsentInformation consentInformation = null;
    private ConsentForm consentForm = null;
    boolean consentInfoUpdated = false;
    /**
     * Requests the UMP status asynchronously. On success native code is told first, and then
     * REQUIRED sets and saves the consent-needed flag and loads the form if one is available,
     * while any other status clears and saves the flag. On failure only a log entry is written, so
     * the flags loaded in onCreate stay and consentInfoUpdated stays false.
     */
    private void initConsentGoogle()
    {
        Log.i(TAG, "init consent info");
        consentInfoUpdated = false;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.i(TAG, "onConsentInfoUpdateSuccess status:"+consentInformation.getConsentStatus());
                        consentInfoUpdated = true;

                        MainActivity.nativeConsentStateReady();

                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            //提示需要收集"同意”
                            google_consent_needed = true;
                            MainActivity activity = MainActivity.getActivity();
                            if(activity!=null) {
                                activity.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("google_consent_needed", true).apply();
                            }
                            Log.i(TAG, "consentInformation: need to load form");
                            if(consentInformation.isConsentFormAvailable())
                            {
                                loadForm();
                            } else
                            {
                                Log.i(TAG, "isConsentFormAvailable = false");
                            }
                        }
                        else {
                            google_consent_needed = false;
                            MainActivity activity = MainActivity.getActivity();
                            if(activity!=null) {
                                activity.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("google_consent_needed", false).apply();
                            }
                            // Don't need to show consent form, because it's not required.
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.i(TAG, "onConsentInfoUpdateFailure:"+formError.getMessage());
                    }
                });
    }

    public static native void nativeConsentStateReady();
    public static native void nativeConsentVerified();
    public static native void nativeConsentError();

    /**
     * Stores the loaded form for a later show; a load failure sets it back to null so
     * javaConsentFormCanShow reports false.
     */
    public void loadForm() {
        Log.i(TAG, "UserMessagingPlatform.loadConsentForm");
        UserMessagingPlatform.loadConsentForm(
                                this,
                                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                  @Override
                                  public void onConsentFormLoadSuccess(ConsentForm form) {
                                      Log.i(TAG, "onConsentFormLoadSuccess");
                                      consentForm = form;
                                      // Consent form successfully loaded, consentForm ready for use.
                                      // From now on, we can call consentForm.show()
                                      // by conveying a reference to this form to User Message Platform SDK.
                                  }
                                },
                                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                  @Override
                                  public void onConsentFormLoadFailure(FormError formError) {
                                      Log.i(TAG, "onConsentFormLoadFailure:"+formError.getMessage());
                                      consentForm = null;
                                      // Consent form not loaded.
                                  }
                                }
                );
    }

    /**
     * consentForm must be non-null, which javaConsentFormShow checks before calling. After
     * dismissal the consent outcome is saved and native code is told, and javaStartAd runs after
     * non_personalized has been set so its worker thread reads the new value.
     */
    public void showConsentFormInner() {
        Log.i(TAG, "showConsentFormInner");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consentForm.show(MainActivity.this,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                Log.i(TAG, "onConsentFormDismissed");
                                // Only OBTAINED counts as accepted and personalized ads. Any other
                                // status after dismissal switches to non-personalized ads. Either
                                // choice is saved.
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    Log.i(TAG, "ConsentStatus.OBTAINED");
                                    Log.i(TAG, "Result:"+getTCFString());
                                    logConsentFormResults();
                                    googleConsentAccept();
                                    non_personalized = false;
                                    getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("non_personalized", non_personalized).apply();
                                    MainActivity.nativeConsentVerified();
                                } else {
                                    Log.i(TAG, "Consent not obtained");
                                    MainActivity.nativeConsentError();
                                    non_personalized = true;
                                    MainActivity activity = MainActivity.getActivity();
                                    if(activity!=null) {
                                        activity.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("non_personalized", non_personalized).apply();
                                    }
                                }
                                // Ads start whatever the consent outcome was; only the Chartboost
                                // consent level differs.
                                javaStartAd();

                                if(formError != null)
                                    Log.i(TAG, "onConsentFormDismissed error:" + formError.getMessage());
                            }
                        });
            }
        });

    }

    /**
     * Acts only while consent is still marked as needed; it clears the flag and saves it so later
     * launches start with false.
     */
    void googleConsentAccept()
    {
        if (!google_consent_needed) {
            return;
        }
        MainActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Log.i(TAG, "new: googleConsentAccept");
        google_consent_needed = false;
        activity.getSharedPreferences("save", Context.MODE_PRIVATE).edit().putBoolean("google_consent_needed", google_consent_needed).apply();
    }

    public static native void cppRewardedVideoVerified();

    public static native void cppPricesLoaded();
    public static native boolean cppBuyResult(int index, int errorId, String error, String signedData);
    public static native void cppBuyCanceled(int index, String productId);
    public static native void cppAdsShowed(float ecpm);
    public static native void cppNetworkConnected(boolean connected);
    public static native void cppTagManagerResult();

    public static void javaLoadingStep(int step) {}
    public static native void nativeMultiplayerNeedsUpdate();
    /**
     * Pricing stubs for a build without billing: SKUs and prices are empty strings, and the micros
     * and frame height are 0.
     */
    public static String getSku(int price_index) {return "";}
    public static String getPrice(int productIndex) {
        return "";
    }
    public static long getPriceMicros(int price_index) { return 0; }
    public static int getVisibleFrameHeight() { return 0; }


    /**
     * Returns the IAB TCF purpose-consents string from the default preferences, one '1' or '0' per
     * purpose starting at purpose 1, or "" when the key is missing. Both branches open the same
     * default preferences file.
     */
    public String getTCFString() {
        // Context used to read SharedPreferences
        Context context = MainActivity.this.getApplicationContext();
        SharedPreferences prefs;

        // The consent string stored by the IAB Mobile SDK
        String consentString = new String();

        // Util for getting SharedPreferences
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            String preferenceName = PreferenceManager.getDefaultSharedPreferencesName(this);
            prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        } else {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Try to grab the IAB purpose consents, stored under the IABTCF_PurposeConsents key
        if ( prefs != null ) {
            consentString = prefs.getString("IABTCF_PurposeConsents", "");
        }

        return consentString;
    }

    /**
     * Reads the remote parameter consent_dialog_enabled, which is false when it is not set.
     */
    public static boolean javaConsentCheckEnabled() {
        boolean is_remote_enabled = FirebaseHelper.getFirebaseParameterBoolean("consent_dialog_enabled", false);
        return is_remote_enabled;
    }

    /**
     * False when the remote check is off or there is no activity; otherwise it returns the
     * UMP-driven consent flag.
     */
    public static boolean javaConsentNeed() {
        if(!javaConsentCheckEnabled()) {
            Log.i(TAG, "Consent Form: Remote disabled");
            return false;
        }

        MainActivity activity = getActivity();
        if(activity== null) return false;

        return activity.google_consent_needed;
    }

    /**
     * True only once loadForm has stored a form.
     */
    public static boolean javaConsentFormCanShow() {
        boolean result = false;

        MainActivity activity = getActivity();
        if(activity != null) {
            if(activity.consentForm != null)
                result = true;
        }
        return result;
    }

    /**
     * Does nothing until a form has loaded, so callers can call it without checking first.
     */
    public static void javaConsentFormShow() {
        MainActivity activity = getActivity();
        if(activity!=null) {
            Log.i(TAG, "javaConsentFormShow: " + activity.consentForm);
        }
        if(activity!=null &&  activity.consentForm != null)
            activity.showConsentFormInner();
    }

    /**
     * Sorts the purpose string into three cases: "" or "0" is None, a string with no '0' such as
     * "1111111111" is All, and a mixed string such as "1101111111" is Partial. Each case sends a
     * Firebase event with -1, which means no value is attached.
     */
    public void logConsentFormResults() {
        String tcf = getTCFString();
        if(tcf.isEmpty() || tcf.equalsIgnoreCase("0")) {
            Log.i(TAG, "Log Consent:None");
            javaLogEventParam0("Consent", "ConsentNone", "", 0);
            javaSendEventFirebase("ConsentNone", -1);
        } else if(!tcf.contains("0")) {
            Log.i(TAG, "Log Consent:All");
            javaLogEventParam0("Consent", "ConsentAcceptAll", "", 0);
            javaSendEventFirebase("ConsentAcceptAll", -1);
        } else  {
            Log.i(TAG, "Log Consent:Partial");
            javaLogEventParam0("Consent", "ConsentPart", "", 0);
            javaSendEventFirebase("ConsentPart", -1);
        }
    }

    /**
     * A negative value leaves out the VALUE parameter while zero is still sent; the event is
     * dropped when there is no activity or analytics instance.
     */
    public static void javaSendEventFirebase(String eventName, int value) {
        MainActivity activity = MainActivity.getActivity();
        if (activity != null && activity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if(value>=0)
                bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
            activity.mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Reports a paid ad impression to Firebase and to Adjust. Micros are divided by 1,000,000, so
     * 1,250,000 micros become 1.25 in the given currency. The precision type, as digits, is the
     * item name and the ad source is the category.
     */
    public static void logPaidEvent(AdValue adValue, String adSourceName, AdapterResponseInfo adapterResponseInfo) {
        MainActivity activity = MainActivity.getActivity();
        if (activity == null) {
            return;
        }
        Bundle params = new Bundle();
        String currency = adValue.getCurrencyCode();
        long valueMicros = adValue.getValueMicros();
        int precision = adValue.getPrecisionType();
        String name = "" + precision;
        Log.i(MainActivity.TAG, "logPaidEvent : CURRENCY = " + currency + ", VALUE = " + valueMicros + ", ITEM_NAME = " + name + ", ITEM_CATEGORY = " + adSourceName);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE, ((double) valueMicros / 1000000.0));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, adSourceName);
        // Paid ad impressions are logged under the ADD_TO_CART event name.
        if (activity.mFirebaseAnalytics != null)
            activity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);

        // The Adjust revenue uses a fixed source name; the network name is added only when adapter
        // response info was passed in.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        adRevenue.setRevenue((double) adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        if (adapterResponseInfo != null) {
            adRevenue.setAdRevenueNetwork(adapterResponseInfo.getAdSourceName());
        }
        Adjust.trackAdRevenue(adRevenue);
    }

    /**
     * JNI methods implemented in the native game library; Java code calls them to pass JSON and
     * state into the game.
     */
    public static native void nativeUserJson(String json);
    public static native void nativeLeaderboardJson(String json);
    public static native void nativeStartMultiplayerGame(String deck);
    public static native void nativeSetMultiplayerState(String state);
    public static native void nativeSetMultiplayerGameState(int i);
    public static native void nativeOpponentFind(String json);
    public static native void nativeOnPreviousTournamentJson(String json);
    public static native void nativeGetLastTournament(String json);
    public static native void nativeSelfImageLoaded();
    public static native void nativeSelfImageLoadedS();
    public static native void nativeOnDeleteAccount(boolean result);

    /**
     * Delegates reading of saved data to OldVersionHelper using the given key.
     */
    public static byte[] getOldSave(String v) {
        return OldVersionHelper.getOldSave(v);

    }
    /**
     * Returns the path of a "spides" folder under the app-specific external Downloads directory,
     * with a trailing slash. It returns "0" when there is no activity or the directory is
     * unavailable, because the exception is caught. The folder itself is not created here.
     */
    public static String getSdPath()
    {
        String result = "0";
        MainActivity activity = getActivity();
        try {
            String IMAGES_ROOT = "spides";
            result = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + IMAGES_ROOT + "/";

        } catch (Exception e)
        {
            Log.e(TAG, "getSdPath",e);
        }
        return result;
    }

    /**
     * Personalized ads need Google vendor consent plus purpose consent for purposes 1, 3 and 4.
     * Each of purposes 2, 7, 9 and 10 then needs either consent with vendor consent or legitimate
     * interest with vendor legitimate interest. For example, a '0' at position 3 of the purpose
     * string gives false.
     */
    public boolean canShowPersonalizedAds() {
        String purposeConsent = null;
        String vendorConsent = null;
        String vendorLI = null;
        String purposeLI = null;

        SharedPreferences prefs = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)?
                getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE):
                PreferenceManager.getDefaultSharedPreferences(this);

        purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        //Google is an accepted vendor
        boolean googleId = hasAttribute(vendorConsent, 755);
        boolean googleIdLI = hasAttribute(vendorLI, 755);

        //Check for consent
        boolean canShowPersonalizedAds = (hasConsentFor(Arrays.asList(1, 3, 4), purposeConsent, googleId)
                && hasConsentOrLegitimateInterestFor( Arrays.asList(2, 7, 9, 10), purposeConsent, purposeLI, googleId, googleIdLI));

        Log.i(TAG, "canShowPersonalizedAds="+canShowPersonalizedAds);

        return canShowPersonalizedAds;
    }

    /**
     * Same check as canShowPersonalizedAds, but only purpose 1 needs strict consent; purposes 3
     * and 4 are not checked.
     */
    public boolean canShowAds() {
        String purposeConsent = null;
        String vendorConsent = null;
        String vendorLI = null;
        String purposeLI = null;

        SharedPreferences prefs = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)?
                getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE):
                PreferenceManager.getDefaultSharedPreferences(this);

        purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        Log.i(TAG, "IABTCF_PurposeConsents="+purposeConsent);
        Log.i(TAG, "IABTCF_VendorConsents="+vendorConsent);
        Log.i(TAG, "IABTCF_VendorLegitimateInterests="+vendorLI);
        Log.i(TAG, "IABTCF_PurposeLegitimateInterests="+purposeLI);

        //Chk Google vendor is accepted
        boolean hasGoogleVendorConsent = hasAttribute(vendorConsent, 755);
        boolean hasGoogleVendorLI = hasAttribute(vendorLI, 755);

        Log.i(TAG, "hasGoogleVendorConsent="+hasGoogleVendorConsent+", hasGoogleVendorLI="+hasGoogleVendorLI);

        //Check for consent
        boolean canShowAds = (hasConsentFor( Arrays.asList(1), purposeConsent, hasGoogleVendorConsent)
                && hasConsentOrLegitimateInterestFor( Arrays.asList(2, 7, 9, 10), purposeConsent, purposeLI, hasGoogleVendorConsent, hasGoogleVendorLI));

        Log.i(TAG, "canShowAds="+canShowAds);

        return canShowAds;
    }

    /**
     * True only when the stored IABTCF_gdprApplies integer is 1; a missing key reads as 0 and
     * gives false.
     */
    public boolean isGDPR() {
        SharedPreferences prefs = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)?
                getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE):
                PreferenceManager.getDefaultSharedPreferences(this);

        int gdpr = prefs.getInt("IABTCF_gdprApplies", 0);
        Log.i(TAG, "IABTCF_gdprApplies="+gdpr);
        if(gdpr==1) return true;
        return false;
    }

    private boolean hasAttribute(String input, int index) {
        // Positions are 1-based, and a string that is too short gives false. For example "1011" at
        // index 2 checks charAt(1) = '0' and gives false, and index 755 needs a string of at least
        // 755 characters.
        return (input.length() >= index && input.charAt(index - 1) == '1');
    }
    /**
     * Needs vendor consent and a '1' at every listed purpose position; with an empty list, vendor
     * consent alone gives true.
     */
    private boolean hasConsentFor(List<Integer> indexes, String purposeConsent, boolean hasVendorConsent) {
        if (!hasVendorConsent) {
            return false;
        }
        for (int index: indexes
             ) {
            if(!hasAttribute(purposeConsent, index))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each purpose passes through legitimate interest (purpose bit plus vendor legitimate
     * interest) or through consent (purpose bit plus vendor consent); the first purpose that fails
     * makes the result false, and an empty list gives true.
     */
    private boolean hasConsentOrLegitimateInterestFor( List<Integer> indexes, String purposeConsent, String purposeLITransparency, boolean hasVendorConsent, boolean hasVendorLI) {
        boolean accept;
        for (int index: indexes
        ) {
            accept  = (hasAttribute(purposeLITransparency, index) && hasVendorLI) || (hasAttribute(purposeConsent, index) && hasVendorConsent);
            if(!accept)
                return false;
        }
        return true;
    }
}
