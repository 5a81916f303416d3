/* Stand-in for the adapter that served an ad (see MobileAds). */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    /**
     * A fixed name here, unlike the SDK, which names the source that served the ad.
     */
    public String getAdSourceName() {
        return "stand-in";
    }
}
