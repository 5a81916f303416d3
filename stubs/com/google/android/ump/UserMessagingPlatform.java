/*
 * Stand-in for Google's User Messaging Platform (a consent service, not rebuilt). The consent
 * status is REQUIRED until the consent form has been shown; the form stands for a user who accepts
 * all: it writes the IABTCF keys into the default preferences and the status becomes OBTAINED
 * (kept in the stand-in's own preferences file).
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static final String PREFS = "ump_standin";

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /**
     * Always loads, unlike UMP, which reports failure when no form can be loaded.
     */
    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        final ConsentForm form = new ConsentForm();
        post(new Runnable() {
            @Override
            public void run() {
                success.onConsentFormLoadSuccess(form);
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
