/*
 * Declares one no-argument callback, onChangedImage, for implementers to react to.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

public interface ImageChangedListener {
    void onChangedImage();
}
