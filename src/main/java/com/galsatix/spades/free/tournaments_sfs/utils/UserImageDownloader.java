/*
 * Runs as an AsyncTask: doInBackground takes a user id, opens the URL from buildDownloadURL,
 * decodes the stream and writes the bitmap to userImage_<id>.png in private storage, and
 * onPostExecute passes the boolean result and that id to the listener on the main thread.
 * setContext has to be called before execute.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UserImageDownloader extends AsyncTask<String, Void, Boolean> {


    public static final String DOWNLOAD_IMAGE_URL = "/media/tournaments/";

    Context mContext;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main-thread callback.
     */
    String userId;

    public void setContext(Context context) {
        mContext = context;
    }

    UserImageDownloadListener mListener;
    public void setUserImageDownloadListener(UserImageDownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Only the first parameter is used, as the user id, and it names the file: id 17 gives
            // userImage_17.png.
            userId = params[0];
            URL downloadURL = buildDownloadURL();
            Log.d("main", "UserImageDownloader: " + downloadURL.toString());

            Bitmap bmp;
            try (InputStream inputStream = downloadURL.openConnection().getInputStream()) {
                bmp = BitmapFactory.decodeStream(inputStream);
            }
            // decodeStream yields null for data it cannot decode, and the task then returns false
            // with no file written.
            if (bmp == null) return false;
            try (FileOutputStream out = mContext.openFileOutput("userImage_" + userId + ".png", Context.MODE_PRIVATE)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Every exception is logged under "main" and reported as false.
            Log.d("main", "ImageDownloader: Catch block error", e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // With no listener set, the result is dropped.
        if (mListener != null)
            mListener.onCompleted(aBoolean, userId);
    }

    private URL buildDownloadURL() {
        return null;
    }
}
