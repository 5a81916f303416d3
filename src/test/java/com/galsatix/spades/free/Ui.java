package com.galsatix.spades.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Drives the started app as a user would: time passes on the main looper, taps go to the screen. */
class Ui {
    static final int FRAME_MS = 1000 / Constants.MAX_FPS;

    static void run(int ms) {
        for (int t = 0; t < ms; t += FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    /** What the user sees before a tap: the screen is drawn. */
    static Bitmap draw() {
        View root = App.screen.getRootView();
        int width = BaseClass.screenWidth;
        int height = BaseClass.fullScreenHeight;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    static void tap(int x, int y) {
        draw();
        long now = SystemClock.uptimeMillis();
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        run(3 * FRAME_MS);
    }

    /** Taps row i of the menu list as it is laid out on the screen. */
    static void tapMenuItem(int i) {
        draw();
        int h = BaseClass.getFrameHeight(Resource.IM_SELECTOR);
        int top = Interface.formCaption == null ? 0 : Interface.captionH;
        int y = (BaseClass.fullScreenHeight - Interface.curMenu.length * h + top) / 2 - Constants.adHeight / 2;
        tap(BaseClass.screenWidth / 2, y + i * h + h / 2);
    }

    /** Taps button i under the text of the privacy screen. */
    static void tapFormButton(int i) {
        draw();
        int H = BaseClass.getFontHeight(2) + 1;
        int H2 = Interface.formStrings.length * H + 1;
        int minY = H2 / 2 + H + H + H2;
        int h = BaseClass.getFrameHeight(Resource.IM_SELECTOR);
        int y = (BaseClass.fullScreenHeight - Interface.curMenu.length * h + minY) / 2;
        tap(BaseClass.screenWidth / 2, y + i * h + h / 2);
    }

    static void softKey(boolean left) {
        tap(left ? Constants.LEFT_SOFTKEY_DX : BaseClass.screenWidth - Constants.RIGHT_SOFTKEY_DX,
                BaseClass.fullScreenHeight - Constants.softkeyheight / 2);
    }

    static void screenshot(File file) throws Exception {
        Bitmap bitmap = draw();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
