/*
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt): keeps the privacy consents it is
 * given, by type.
 */
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.HashMap;
import java.util.Map;

public class Chartboost {
    public static final Map<String, Object> consents = new HashMap<>();

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        synchronized (consents) {
            consents.put(consent.getPrivacyStandard(), consent.getConsent());
        }
    }
}
