/* Stand-in for an ad's response information (see MobileAds). */
package com.google.android.gms.ads;

public class ResponseInfo {
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return new AdapterResponseInfo();
    }
}
