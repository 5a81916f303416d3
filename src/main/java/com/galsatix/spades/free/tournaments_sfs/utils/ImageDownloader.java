/*
 * Fetches an image from a URL on a background thread, decodes it into a Bitmap and saves it as a
 * PNG named selfGoogleImg.png in app-private storage. It then notifies the listener on the main
 * thread. download does nothing when that file already exists, so the first saved image is kept.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    public static final String ImageFileName = "selfGoogleImg.png", ImageOpponentFileName = "opponentGoogleImg.png";

    Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * context has to be non-null, while listener may be null; the listener hears only about
     * success, and failures are only logged.
     */
    public static void download(final Context context, final String url, final ImageDownloadListener listener) {
        // The check looks in the application's files directory, where openFileOutput writes, so a
        // call made after a save returns at once with no callback.
        if (new File(context.getApplicationContext().getFilesDir(), ImageFileName).exists()) {
            return;
        }
        // Each call creates its own single-thread executor, which ends after its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper, so the listener runs on the UI thread instead of the
        // executor's thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL downloadURL = new URL(url);
                    Log.i("cocos_mp", "doInBackground: " + downloadURL.toString());

                    Bitmap bmp;
                    // try-with-resources closes the network stream even when decoding throws.
                    try (InputStream inputStream = downloadURL.openConnection().getInputStream()) {
                        bmp = BitmapFactory.decodeStream(inputStream);
                    }
                    Log.i("cocos_mp", "bmp: " + bmp.getWidth());
                    // PNG is lossless, so the quality of 100 is ignored; MODE_PRIVATE overwrites
                    // any earlier file of that name.
                    try (FileOutputStream out = context.openFileOutput(ImageFileName, Context.MODE_PRIVATE)) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    // run on the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onCompleted(true);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or an I/O error, is logged under
                    // "Spades_" and no callback is made.
                    android.util.Log.e("Spades_", "download failed", e);
                }
            }
        });
        // shutdown lets the queued task finish and then frees the thread; it does not wait for the
        // task.
        executor.shutdown();
    }
}
