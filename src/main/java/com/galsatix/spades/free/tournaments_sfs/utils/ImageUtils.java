/*
 * Shows a Base64-encoded preview image in an ImageView. setImage starts a BitmapTask, which
 * decodes the string off the UI thread through AsyncTask and applies the result on the UI thread
 * in onPostExecute.
 */
package com.galsatix.spades.free.tournaments_sfs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * A null or empty preview sets defaultImage as the view's background at once; otherwise the
     * preview is decoded, and defaultImage is used as the image resource only if decoding fails.
     */
    public void setImage(final ImageView imageView, final String imageUrl, final String preview, final int defaultImage) {
        if (preview == null || preview.equals("")) {
            imageView.setBackgroundResource(defaultImage);
        } else {
            new BitmapTask(imageView, defaultImage).execute(preview);
        }
    }

    /**
     * A null preview returns without touching the view; with no default resource, a failed decode
     * leaves the view as it was.
     */
    public void setImage(final ImageView imageView, final String imageUrl, final String preview) {
        if (preview == null) {
            return;
        } else {
            new BitmapTask(imageView).execute(preview);
        }
    }

    /**
     * An inner class, so each task also holds the ImageUtils that made it; the one-argument
     * constructor leaves defaultDrawable at 0, which onPostExecute reads as no default.
     */
    class BitmapTask extends AsyncTask<String, Void, Drawable> {

        ImageView imageView;
        int defaultDrawable;
        public BitmapTask(ImageView imageView) {
            this.imageView = imageView;
        }

        public BitmapTask(ImageView imageView, int defaultDrawable) {
            this.imageView = imageView;
            this.defaultDrawable = defaultDrawable;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed text; that and any
                // other exception is caught here and gives a null result.
                byte[] decodedString = Base64.decode(strings[0], Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                return new BitmapDrawable(decodedByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A decoded drawable is applied. When decoding failed, a non-zero default resource
            // replaces the current image.
            if (drawable != null) imageView.setImageDrawable(drawable);
            else {if (defaultDrawable != 0) imageView.setImageResource(defaultDrawable);}
        }
    }
}
