/* Stand-in for UMP's consent information (see UserMessagingPlatform). */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** How many consent updates were requested in this process. */
    public static int requests = 0;

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * Ignores params and never calls failure. The SDK contacts its server and can report a failed
     * update.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        requests++;
        UserMessagingPlatform.post(new Runnable() {
            @Override
            public void run() {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return context.getSharedPreferences(UserMessagingPlatform.PREFS, Context.MODE_PRIVATE)
                .getBoolean("form_shown", false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    /**
     * Always true here. The SDK returns true only when a form is actually available.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }
}
