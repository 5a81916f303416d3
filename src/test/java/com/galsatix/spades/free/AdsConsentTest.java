/*
 * Starts MainActivity under Robolectric and drives it like a user through the privacy and consent
 * screens. It then checks ads, remote config, analytics and TCF consent rules through counters and
 * switches on the ad, analytics and config libraries (InterstitialAd.shown,
 * FirebaseAnalytics.events, Adjust.calls, MobileAds.failLoads). A new process is imitated by
 * destroying the controller and starting again while saved preferences stay. Static switches a
 * test changes are put back in plainStandIns after each test, and remoteConfig must be called
 * before the start that should read it.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.galsatix.spades.free.ads.Ads3Interstitial;
import com.galsatix.spades.free.ads.Ads6Helper;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Random;

/** Privacy, consent, ads, remote config and analytics through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    /** Remote config for the next starts, as the stand-in's properties file. */
    static void remoteConfig(String... lines) throws Exception {
        // The file is deleted when the JVM exits, and lines are joined with newlines so each
        // argument is one key=value entry, e.g. "count=42".
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(String.join("\n", lines));
        }
        // The system property is global, so it stays in force for every later start in the test
        // until plainStandIns clears it.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    @After
    public void plainStandIns() {
        // Runs after each test so the next one starts with no remote config file, loads that
        // succeed and both retry timeouts back at 4000.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        MobileAds.failLoads = false;
        Ads6Helper.CALL_TIMEOUT = 4000;
        Ads3Interstitial.CALL_TIMEOUT = 4000;
    }

    static void startToPrivacyScreen() {
        // menuLevel is static and survives from earlier tests, so it is reset to what a fresh
        // process would have.
        Interface.menuLevel = 0;
        // The controller is kept in GameJoinTest so a test can later pause, stop and destroy this
        // activity.
        GameJoinTest.controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the app for 4000 ms so the intro ends and the first screen after it is showing.
        Ui.run(4000);
    }

    static SharedPreferences prefs(String name) {
        return MainActivity.getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The started ads' banner lies in the content view, at the bottom centre, and is its only one. */
    static void assertBannerShown() {
        android.view.View banner = MainActivity.getActivity().getAdView();
        assertNotNull("ads started", banner);
        android.view.ViewGroup content = MainActivity.getActivity().findViewById(android.R.id.content);
        // The banner must be a direct child of the activity's content frame.
        assertEquals(content, banner.getParent());
        int banners = 0;
        // Counting every AdView child catches a second banner added by a repeated start.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof com.google.android.gms.ads.AdView) banners++;
        assertEquals("one banner", 1, banners);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void privacyScreenAcceptStartsAdsAndIsNotAskedAgain() {
        startToPrivacyScreen();
        assertEquals(Constants.STATE_ASKADS, BaseClass.gameState);
        // nextStarted returns the intent recorded for the page the button opened.
        Ui.tapFormButton(0); // Privacy policy
        Intent page = GameJobsTest.nextStarted();
        assertEquals(MainActivity.Privacy_URL, page.getDataString());
        assertNull("no ads before Accept", MainActivity.getActivity().getAdView());

        Ui.andThreads(() -> Ui.tapFormButton(1)); // Accept
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
        // Accepting stores false under consent_confirmation_needed, which is why the second start
        // below goes straight to the menu.
        assertFalse(prefs("Consent").getBoolean("consent_confirmation_needed", true));
        assertBannerShown();
        assertTrue(MainActivity.canShowSmartInterstitial());

        // Destroying this activity and building a new one imitates a new start while preferences
        // stay.
        GameJoinTest.controller.pause().stop().destroy();
        Ui.andThreads(AdsConsentTest::startToPrivacyScreen);
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
        assertBannerShown();
        assertTrue(MainActivity.canShowSmartInterstitial());
    }

    @Test
    public void consentScreenShowsTheFormWhoseAcceptanceIsKept() throws Exception {
        remoteConfig("consent_dialog_enabled=true");
        // the privacy screen was accepted earlier; each start is a new process, before the remote config loads
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Consent", Context.MODE_PRIVATE)
                .edit().putBoolean("consent_confirmation_needed", false).commit();
        // The flag is static, so it is cleared by hand to make the remote config count as not yet
        // loaded.
        FirebaseHelper.FirebaseRemoteConfigLoaded = false;
        Ui.andThreads(AdsConsentTest::startToPrivacyScreen);
        assertEquals(Constants.STATE_ASKCONSENT, BaseClass.gameState);
        assertTrue(MainActivity.javaConsentNeed());
        // Splitting with limit -1 keeps trailing empty parts, so the length is the number of
        // nativeConsentVerified entries plus one; a log holding it once gives 2. The check below
        // expects exactly one more entry.
        int verified = MainActivityTest.nativeLog().split("nativeConsentVerified", -1).length;

        assertNull("no ads before the form", MainActivity.getActivity().getAdView());
        // The OK soft key shows the form, and the 200 ms run lets it finish.
        Ui.andThreads(() -> {
            Ui.softKey(true); // OK
            Ui.run(200);
        });
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
        SharedPreferences tcf = PreferenceManager.getDefaultSharedPreferences(MainActivity.getActivity());
        // The form's result lands in the default preferences under the TCF key IABTCF_gdprApplies.
        assertEquals(1, tcf.getInt("IABTCF_gdprApplies", 0));
        assertTrue(FirebaseAnalytics.events.toString(), FirebaseAnalytics.events.contains("ConsentAcceptAll {}"));
        assertFalse(MainActivity.google_consent_needed);
        assertFalse(prefs("save").getBoolean("google_consent_needed", true));
        assertEquals(verified + 1, MainActivityTest.nativeLog().split("nativeConsentVerified", -1).length);
        assertBannerShown();

        GameJoinTest.controller.pause().stop().destroy();
        // Again the remote config counts as unloaded, so the stored consent alone must lead to the
        // menu with the banner.
        FirebaseHelper.FirebaseRemoteConfigLoaded = false;
        Ui.andThreads(AdsConsentTest::startToPrivacyScreen);
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
        assertBannerShown();
    }

    @Test
    public void interstitialEveryRoundOfHandsFromRemoteConfig() throws Exception {
        // This remote value makes an interstitial show after every hand, and seed 7 keeps the
        // deals the same from run to run.
        remoteConfig("interstitialRound=1");
        BaseClass.rand = new Random(7);
        startToPrivacyScreen();
        Ui.andThreads(() -> Ui.tapFormButton(1));
        GameJoinTest.newGame();
        int shown = InterstitialAd.shown;
        for (int hand = 1; hand <= 2; hand++) {
            Ui.playHand(-1);
            Ui.run(100);
            // The count rises by one per hand: shown + 1 after the first, shown + 2 after the
            // second.
            assertEquals(shown + hand, InterstitialAd.shown);
            // A tap in the middle of the screen leaves the score display for the next hand.
            Ui.tap(BaseClass.screenWidth / 2, BaseClass.fullScreenHeight / 2);
        }
    }

    @Test
    public void consentCalls() throws Exception {
        MainActivityTest.start();
        // The first start has no remote config file, so the consent check stays off.
        assertFalse("remote switch off", MainActivity.javaConsentCheckEnabled());
        assertFalse(MainActivity.javaConsentNeed());

        remoteConfig("consent_dialog_enabled=true");
        MainActivity activity = MainActivityTest.start();
        assertTrue(MainActivity.javaConsentCheckEnabled());
        assertTrue(MainActivity.javaConsentNeed());
        assertTrue(MainActivity.javaConsentFormCanShow());
        assertFalse(activity.isGDPR());
        assertFalse(activity.canShowAds());
        // Showing the form and running 100 ms completes it, which sets the TCF values read below.
        MainActivity.javaConsentFormShow();
        Ui.run(100);
        assertFalse(MainActivity.javaConsentNeed());
        assertTrue(activity.isGDPR());
        assertTrue(activity.canShowAds());
        assertTrue(activity.canShowPersonalizedAds());

        // In TCF strings position n is purpose n, so "1101" grants purposes 1, 2 and 4 but not 3,
        // and the results are logged as ConsentPart.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1101").commit();
        activity.logConsentFormResults();
        assertEquals("ConsentPart {}", FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1));
    }

    @Test
    public void remoteConfigAndAnalyticsCalls() throws Exception {
        // Each key is read back through the getter for its type, and an absent key gives an empty
        // string.
        remoteConfig("greeting=hello", "flag=true", "count=42", "ratio=0.25");
        MainActivityTest.start();
        assertEquals("hello", MainActivity.tagManager_getString("greeting"));
        assertTrue(MainActivity.tagManager_getBoolean("flag"));
        assertEquals(42, MainActivity.tagManager_getLong("count"));
        assertEquals(0.25, MainActivity.tagManager_getDouble("ratio"), 0);
        assertEquals("", MainActivity.tagManager_getString("missing"));

        MainActivity.javaSendEventFirebase("level_up", 5);
        MainActivity.javaSendEventFirebase("plain", -1);
        MainActivity.javaSendGenerateLead();
        // The AdValue amount is in micros: 1,500,000 / 1,000,000 = 1.5, the value seen in both the
        // Firebase event and the Adjust call.
        MainActivity.logPaidEvent(new AdValue(1, "USD", 1500000), "banner", null);
        int n = FirebaseAnalytics.events.size();
        assertEquals(Arrays.asList("level_up {value=5}", "plain {}", "generate_lead {}",
                "add_to_cart {currency=USD, item_category=banner, item_name=1, value=1.5}"),
                FirebaseAnalytics.events.subList(n - 4, n));
        assertTrue(Adjust.calls.contains("trackEvent pjnde3"));
        assertEquals("trackAdRevenue admob_sdk 1.5 USD null", Adjust.calls.get(Adjust.calls.size() - 1));

        // a bot session, in a new process, starts no analytics and sends no events
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "84ca7f93339d964b");
        // Reflection clears the cached isBot1 result and replaces the FirebaseHelper singleton.
        // The next start therefore checks the new device id again and builds its analytics afresh.
        java.lang.reflect.Field bot = MainActivity.class.getDeclaredField("isBot1");
        java.lang.reflect.Field helper = FirebaseHelper.class.getDeclaredField("instance");
        bot.setAccessible(true);
        helper.setAccessible(true);
        bot.set(null, null);
        helper.set(null, new FirebaseHelper());
        try {
            MainActivityTest.start();
            MainActivity.javaSendGenerateLead();
            MainActivity.logPaidEvent(new AdValue(1, "USD", 1500000), "banner", null);
            // Nothing was added after the n events recorded before this start.
            assertEquals(n, FirebaseAnalytics.events.size());
        } finally {
            // Cleared again so later tests work the check out anew.
            bot.set(null, null);
        }
    }

    @Test
    public void adCalls() {
        MainActivity activity = MainActivityTest.start();
        // Before javaStartAd no interstitial is loaded.
        assertFalse(MainActivity.canShowSmartInterstitial());
        Ui.andThreads(MainActivity::javaStartAd);
        assertNotNull(activity.getAdView());
        assertTrue(MainActivity.canShowSmartInterstitial());
        int shown = InterstitialAd.shown;
        MainActivity.smart_interstitial_show();
        Ui.run(100);
        assertEquals(shown + 1, InterstitialAd.shown);
        // After the shown interstitial is closed another one is loaded, so showing is possible
        // again.
        assertTrue("the next one is loaded after the close", MainActivity.canShowSmartInterstitial());
        // 150 / 1080 is about 0.1389 of the screen height.
        assertEquals(150f / 1080f, MainActivity.getBannerAdHeightPercent(), 1e-6);
    }

    static String bannerUnit() {
        return MainActivity.getActivity().getAdView().getAdUnitId();
    }

    /** Failed loads retry at once instead of on a timer thread. */
    static void retryAtOnce() {
        // plainStandIns puts both back to 4000 after the test.
        Ads6Helper.CALL_TIMEOUT = -1;
        Ads3Interstitial.CALL_TIMEOUT = -1;
    }

    @Test
    public void bannerLadder() {
        retryAtOnce();
        // With every load failing, one javaStartAd call steps through unit after unit.
        MobileAds.failLoads = true;
        MainActivity activity = MainActivityTest.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Ui.andThreads(MainActivity::javaStartAd);
        // S4, S3 and S2 failed: the saved rating goes up by one
        assertEquals("ca-app-pub-0000000000000000/0000000002", bannerUnit());
        // Using -1 as the default makes an absent rating fail the check.
        assertEquals(3, prefs.getInt(Ads6Helper.Ads6CurrentRating, -1));

        MobileAds.failLoads = false;
        // Same activity, but loads now succeed.
        Ui.andThreads(MainActivity::javaStartAd);
        // a new cycle starts from the saved rating (S3) and its first try succeeds: down by one
        assertEquals("ca-app-pub-0000000000000000/0000000003", bannerUnit());
        assertEquals(2, prefs.getInt(Ads6Helper.Ads6CurrentRating, -1));
    }

    @Test
    public void bannerLadderBranches() throws Exception {
        retryAtOnce();
        MobileAds.failLoads = true;
        // A saved rating of 3 is in place before the start, so the cycle begins there.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putInt(Ads6Helper.Ads6CurrentRating, 3).commit();
        MainActivity activity = MainActivityTest.start();
        Ui.andThreads(MainActivity::javaStartAd);
        assertEquals("the last unit was tried", "ca-app-pub-0000000000000000/0000000001", bannerUnit());
        assertEquals("the rating stays at its cap", 3, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Ads6Helper.Ads6CurrentRating, -1));

        // With this remote value the next start uses one banner unit and no retry.
        remoteConfig("ads_multiple_requests_banner=false");
        activity = MainActivityTest.start();
        Ui.andThreads(MainActivity::javaStartAd);
        assertEquals("single mode: one unit, no retry", "ca-app-pub-0000000000000000/0000000007", bannerUnit());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Ads6Helper.Ads6CurrentRating, -1));
    }

    @Test
    public void interstitialLadder() {
        retryAtOnce();
        MobileAds.failLoads = true;
        MainActivity activity = MainActivityTest.start();
        int shown = InterstitialAd.shown;
        Ui.andThreads(MainActivity::javaStartAd);
        assertFalse("S3, S2 and S1 failed", MainActivity.canShowSmartInterstitial());
        // Asking to show with nothing loaded shows nothing, so the count stays the same.
        MainActivity.smart_interstitial_show();
        Ui.run(100);
        assertEquals(shown, InterstitialAd.shown);

        MobileAds.failLoads = false;
        // resetAds starts loading again, and with loads succeeding the first unit tried is the one
        // kept.
        activity.resetAds();
        Ui.run(100);
        assertEquals("YOUR_INTERSTITIAL_S3_AD_UNIT_ID", activity.ads3Interstitial.interstitial.getAdUnitId());
    }

    @Test
    public void tcfRules() {
        MainActivity activity = MainActivityTest.start();
        // TCF vendor strings count positions from 1, so index 754 is vendor 755, and every other
        // position is '0'.
        char[] vendors = new char[800];
        Arrays.fill(vendors, '0');
        vendors[754] = '1';
        SharedPreferences.Editor tcf = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        tcf.putString("IABTCF_VendorConsents", new String(vendors, 0, 754)); // ends before vendor 755
        tcf.putString("IABTCF_VendorLegitimateInterests", new String(vendors));
        tcf.putString("IABTCF_PurposeConsents", "1111111111");
        // All purpose consents are granted and no legitimate interests are, so only vendor 755's
        // consent decides the check below.
        tcf.putString("IABTCF_PurposeLegitimateInterests", "0000000000").commit();
        assertFalse("no vendor consent past the string's end", activity.canShowAds());

        tcf.putString("IABTCF_VendorConsents", new String(vendors)).commit();
        assertTrue(activity.canShowAds());
        tcf.putString("IABTCF_PurposeConsents", "1011111111").commit();
        // Character 2 is now '0', and purpose 2 has no legitimate interest either.
        assertFalse("purpose 2 needs consent or legitimate interest", activity.canShowAds());
        tcf.putString("IABTCF_PurposeLegitimateInterests", "0100000000").commit();
        assertTrue("legitimate interest with the vendor's", activity.canShowAds());
        tcf.putString("IABTCF_PurposeConsents", "1011").commit();
        assertFalse("purposes 7, 9, 10 past the string's end", activity.canShowAds());

        // Only purpose 3 is refused in this string.
        tcf.putString("IABTCF_PurposeConsents", "1101111111").commit();
        assertTrue(activity.canShowAds());
        assertFalse("personalized ads need purpose 3", activity.canShowPersonalizedAds());
        tcf.putInt("IABTCF_gdprApplies", 1).commit();
        assertTrue(activity.isGDPR());
    }
}
