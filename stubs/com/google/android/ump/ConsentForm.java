/*
 * Stand-in for the UMP consent form (see UserMessagingPlatform): showing it stands for a user who
 * accepts all purposes and vendors.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    /**
     * Nothing is displayed, and the activity serves only to reach preferences. The SDK shows a
     * dialog and waits for the user.
     */
    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        char[] vendors = new char[1000];
        Arrays.fill(vendors, '1');
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", "11111111111")
                .putString("IABTCF_PurposeLegitimateInterests", "11111111111")
                .putString("IABTCF_VendorConsents", new String(vendors))
                .putString("IABTCF_VendorLegitimateInterests", new String(vendors))
                .commit();
        activity.getSharedPreferences(UserMessagingPlatform.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("form_shown", true).commit();
        UserMessagingPlatform.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
