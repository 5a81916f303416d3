/*
 * Wraps an Android Bitmap together with a logical size taken from the bitmap when the Image is
 * built. Images come from encoded bytes, decoded as mutable, or from scaling another Image. free
 * recycles the bitmap.
 */
package com.galsatix.spades.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.images.Size;

public class Image
{

    public Bitmap bitmap;
    /**
     * getWidth, getHeight and Graphics.drawImage read this size; getWidth0 and getHeight0 read the
     * bitmap directly.
     */
    Size dst;

    Image(Bitmap b)
    {
        bitmap = b;
        // Needs a non-null bitmap: BitmapFactory.decodeByteArray returns null for undecodable
        // data, and createImage would then throw here.
        dst = new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    public void free()
    {
        if (bitmap != null)
        {
            // Clearing the field makes a second free a no-op, but any getter called afterwards
            // throws.
            bitmap.recycle();
            bitmap = null;
        }
    }

    public static Image createImage(byte[] data, int start, int dataCount)
    {
        // Mutable, so that scaling to the same size still gives a new bitmap: callers free the
        // unscaled image once it is scaled.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return new Image(BitmapFactory.decodeByteArray(data, start, dataCount, options));
    }

    public static Image createImageScale(Image img, float scale, boolean filter)
    {
        Bitmap img_ = img.bitmap;
        // Sizes are truncated: a 101x50 image at scale 0.5 becomes 50x25. A scale small enough to
        // give a zero size makes createScaledBitmap throw.
        return new Image(Bitmap.createScaledBitmap(img_, (int)(img_.getWidth() * scale), (int)(img.bitmap.getHeight() * scale), filter));
    }

    public static Image createImageScale(Image img, int w, int h, boolean filter)
    {
        Bitmap img_ = img.bitmap;
        return new Image(Bitmap.createScaledBitmap(img_, w, h, filter));
    }

    public int getWidth0()
    {
        return bitmap.getWidth();
    }

    public int getHeight0()
    {
        return bitmap.getHeight();
    }

    public int getWidth()
    {
        return dst.getWidth();
    }

    public int getHeight()
    {
        return dst.getHeight();
    }

    public boolean isMutable()
    {
        return bitmap.isMutable();
    }
}
