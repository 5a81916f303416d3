package com.galsatix.spades.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start (README): Robolectric hosts MainActivity on a 1080x1920 display, lets it run
 * and writes what it shows to target/screenshots/shot-N.png. Run through RunApp; plain `mvn test`
 * skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {
    static final int SHOTS = Integer.getInteger("shots", 4);
    static final long SHOT_EVERY_MS = Long.getLong("shotEveryMs", 1500);

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        File dir = new File("target/screenshots");
        dir.mkdirs();
        for (int i = 1; i <= SHOTS; i++) {
            long until = SystemClock.uptimeMillis() + SHOT_EVERY_MS;
            while (SystemClock.uptimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            File file = new File(dir, "shot-" + i + ".png");
            screenshot(controller.get().getWindow().getDecorView(), file);
            System.out.println("screenshot: " + file);
        }
        controller.pause().stop().destroy();
    }

    static void screenshot(View root, File file) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
