/*
 * Callback that ImageDownloader.download calls on the main thread with true once the image is
 * saved.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

public interface ImageDownloadListener {
    void onCompleted(boolean success);
}
