/*
 * Draws onto an Android Canvas. One Paint holds the colour, fill style and text size for
 * rectangles and text, and image methods copy an Image's bitmap into a destination rectangle. Text
 * size is either passed in or taken from BaseClass screen metrics. The bounds, src and dst
 * rectangles are reused by every call, so each draw overwrites the values left by the previous
 * one.
 */
package com.galsatix.spades.free;

import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics
{
    static public final int SOLID       = 0;
    static public final int DOTTED      = 1;
    /**
     * Shared by setColor, fillRect and the text methods, so a colour or text size set by one call
     * stays in effect for later calls.
     */
    private android.graphics.Paint paint;
    private android.graphics.Paint bmpPaint;
    /**
     * Holds the bounds of the last string measured by drawStringCenter or stringWidth; every
     * measurement overwrites it.
     */
    Rect bounds = new Rect();
    private Rect dst = new Rect();
    private Rect src = new Rect();
    public android.graphics.Canvas canvas;

    Graphics(android.graphics.Canvas canvas_)
    {
        canvas = canvas_;
        paint = new android.graphics.Paint();
    }

    public void setColor(int col)
    {
        // Forces the alpha byte to opaque, so 0x00FF0000 and 0x80FF0000 both draw as 0xFFFF0000
        // and a plain 0xRRGGBB value never comes out transparent.
        col |= 0xFF000000;
        paint.setColor(col);
    }


    public int getClipX()
    {
        return canvas.getClipBounds().left;
    }

    public int getClipY()
    {
        return canvas.getClipBounds().top;
    }

    public int getClipWidth()
    {
        return canvas.getClipBounds().width();
    }

    public int getClipHeight()
    {
        return canvas.getClipBounds().height();
    }

    public void clipRect(int x, int y, int width, int height)
    {
        // Width and height become right and bottom edges; Canvas.clipRect intersects this
        // rectangle with the current clip rather than replacing it.
        canvas.clipRect(x, y, x + width, y + height);
    }
    
    public void fillRect(int x, int y, int width, int height)
    {
        paint.setStyle(android.graphics.Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * Anchor flags are separate bits, so they combine with |: HCENTER|TOP is 17.
     */
    static public final int HCENTER = 1;
    static public final int VCENTER = 2;
    static public final int LEFT    = 4;
    static public final int RIGHT   = 8;
    static public final int TOP     = 16;
    static public final int BOTTOM  = 32;
    static public final int BASELINE = 64;

    public int drawString(String str, int x, int y, int param)
    {
        // Text size is 5% of the full screen height, for example 64 for a height of 1280, and y is
        // the baseline; the size is returned so callers can step down by one line.
        int size = (int)(BaseClass.fullScreenHeight * 0.05);
        paint.setTextSize(size);
        canvas.drawText(str, x, y, paint);

        return size;
    }

    // the x argument is ignored: the text is always centered horizontally on the screen
    public void drawStringCenter(String str, int x, int y, float size)
    {
        paint.setTextSize(size);
        paint.getTextBounds(str, 0, str.length(), bounds);
        
        // bounds.width() is the measured ink width of the string: a 200-pixel-wide string on a
        // 720-pixel screen starts at x = 260.
        int centerX = (BaseClass.screenWidth - bounds.width()) / 2;
        canvas.drawText(str, centerX, y, paint);
    }
    
    public int stringWidth(String str, float size)
    {
        paint.setTextSize(size);
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.width();
    }

    /**
     * Measures only the characters from start up to but not including end.
     */
    public int stringWidth(String str, int start, int end, float size)
    {
        paint.setTextSize(size);
        paint.getTextBounds(str, start, end, bounds);
        return bounds.width();
    }
    
    
    /**
     * RIGHT and BOTTOM shift the anchor back by the full image size, and HCENTER and VCENTER shift
     * it by half; LEFT and TOP need no shift. For a 100-wide image, HCENTER at x = 300 draws from
     * x = 250.
     */
    public void drawImage(Image img, int x, int y, int param)
    {
        if ((param & RIGHT) != 0)
        {
            x -= img.getWidth();
            // Each shift is checked on its own, so RIGHT|HCENTER moves x back by one and a half
            // widths.
            param &= ~RIGHT;
            param |= LEFT;
        }
        if ((param & HCENTER) != 0)
        {
            x -= img.getWidth()/2;
            param &= ~HCENTER;
            param |= LEFT;
        }
        
        if ((param & BOTTOM) != 0)
        {
            y -= img.getHeight();
            param &= ~BOTTOM;
            param |= TOP;
        }
        if ((param & VCENTER) != 0)
        {
            y -= img.getHeight()/2;
        }

        // The destination uses the Image's logical size and the source is the whole bitmap, so the
        // bitmap is scaled to that size.
        dst.set(x, y, x + img.getWidth(), y + img.getHeight());
        src.set(0, 0, img.bitmap.getWidth(), img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);
    }

    // draws the image stretched to the given width, keeping the left and right 20% edges unscaled
    public void drawImage3(Image img, int x, int y, int width, int height)
    {
        float needW = img.bitmap.getWidth() * 0.20f;
        int size = (int)needW;

        // Scales the 20% source edge by the height ratio. A 100x50 bitmap drawn 100 high gives
        // needW 20 and needW_ 40, so with x = 0 and width = 300 the edges end at 40 and start at
        // 260.
        float needW_ = height * needW / img.bitmap.getHeight();
        int left   = (int)(x + needW_);
        int right  = (x + width) - (int)needW_;

        
        // The stretched middle is drawn first and is 1 pixel wider on the left and 2 on the right.
        // The unscaled edges are then drawn over it, which covers any gap from rounding.
        dst.set(left - 1, y, right + 2, y + height);
        src.set(size, 0, img.bitmap.getWidth() - size, img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);

        dst.set(x, y, left, y + height);
        src.set(0, 0, size, img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);

        dst.set(right, y, x + width, y + height);
        src.set(img.bitmap.getWidth() - size, 0, img.bitmap.getWidth(), img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);
    }

    /**
     * Fills the screen, plus the ad strip height when adds is true. The bitmap is cropped equally
     * on both sides by half the width difference when it is wider than the screen; a narrower
     * bitmap is kept whole.
     */
    public void drawImageCenter(Image img, boolean adds)
    {
        dst.set(0, 0, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT + (adds ? Constants.VERT_ADS_HEIGHT : 0));
        // With an 800-wide bitmap on a 720-wide screen, w is 40 and the source runs from 40 to
        // 760.
        float w = Math.max(0, (img.bitmap.getWidth() - Constants.SCREEN_WIDTH) * 0.5f);
        src.set((int)w, 0, img.bitmap.getWidth() - (int)w, img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);
    }


    public void drawImageSize(Image img, int x, int y, int w, int h)
    {
        // Stretches the whole bitmap to w by h and ignores the Image's logical size.
        dst.set(x, y, x + w, y + h);
        src.set(0, 0, img.bitmap.getWidth(), img.bitmap.getHeight());
        canvas.drawBitmap(img.bitmap, src, dst, bmpPaint);
    }

    /**
     * imageId is looked up through BaseClass.getImage. The image is centred on (centerX, centerY),
     * and its height follows from w to keep the aspect ratio.
     */
    public void drawImageWidth(int imageId, int centerX, int centerY, float w)
    {
        Image image = BaseClass.getImage(imageId);
        float h = image.bitmap.getHeight() * w / image.bitmap.getWidth();
        // For a 200x100 bitmap, w = 50 gives h = 25, so centred on (100, 100) the destination is
        // (75, 87, 125, 112).
        dst.set((int)(centerX - w/2), (int)(centerY - h/2), (int)(centerX + w/2), (int)(centerY + h/2));
        src.set(0, 0, image.bitmap.getWidth(), image.bitmap.getHeight());
        canvas.drawBitmap(image.bitmap, src, dst, bmpPaint);
    }

    /**
     * Same as drawImageWidth with the axes swapped: a 200x100 bitmap drawn with h = 50 is 100
     * wide.
     */
    public void drawImageHeight(int imageId, int centerX, int centerY, float h)
    {
        Image image = BaseClass.getImage(imageId);
        float w = image.bitmap.getWidth() * h / image.bitmap.getHeight();
        dst.set((int)(centerX - w/2), (int)(centerY - h/2), (int)(centerX + w/2), (int)(centerY + h/2));
        src.set(0, 0, image.bitmap.getWidth(), image.bitmap.getHeight());
        canvas.drawBitmap(image.bitmap, src, dst, bmpPaint);
    }

    /**
     * Leaves canvas and paint null.
     */
    public Graphics()
    {
    }

}
