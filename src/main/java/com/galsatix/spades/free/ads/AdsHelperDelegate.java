/*
 * Callback the banner helper calls each time a banner load succeeds.
 */
package com.galsatix.spades.free.ads;

public interface AdsHelperDelegate {
    void adLoaded();
}
