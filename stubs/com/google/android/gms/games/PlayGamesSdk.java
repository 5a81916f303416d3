/* Stand-in for the Play Games SDK (a sign-in service, not rebuilt); see PlayGames. */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    /**
     * Empty here, unlike the SDK, which sets itself up for later calls.
     */
    public static void initialize(Context context) {
    }
}
