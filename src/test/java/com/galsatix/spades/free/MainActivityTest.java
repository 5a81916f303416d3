/*
 * Starts MainActivity under Robolectric and checks what its start-up does: it creates the
 * application, makes the attribution onCreate call, sends one consent request, builds the games
 * sign-in client, sets the screen size, and reports the consent answer to the native log. The
 * start() and nativeLog() helpers are shared with other test classes.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lines the engine's native stand-in printed (see stubs/native/cocos2dcpp.c). */
    static String nativeLog() throws Exception {
        // The log path comes from an environment variable. A missing file reads as an empty
        // string.
        File log = new File(System.getenv("NATIVE_STANDIN_LOG"));
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
    }

    /** Starts MainActivity and lets its start-up callbacks run. */
    static MainActivity start() {
        // menuLevel is static, so it is reset before each new activity is built.
        Interface.menuLevel = 0;
        GameJoinTest.controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the callbacks start-up posted to the main looper before anything checks their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return GameJoinTest.controller.get();
    }

    @Test
    public void startsWithAttributionConsentRequestAndPlayGamesClient() throws Exception {
        int requests = ConsentInformation.requests;
        // split with limit -1 keeps trailing empty pieces, so the count is occurrences + 1. The
        // before and after counts differ by exactly the new calls.
        int readyBefore = nativeLog().split("nativeConsentStateReady", -1).length;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(App.getApplication());
        assertTrue(Adjust.calls.toString(), Adjust.calls.contains("onCreate YOUR_ADJUST_APP_TOKEN production"));
        assertEquals(requests + 1, ConsentInformation.requests);
        // The sign-in client is a private field, read through reflection.
        Field client = MainActivity.class.getDeclaredField("gamesSignInClient");
        client.setAccessible(true);
        assertNotNull(client.get(activity));
        assertEquals(1080, activity.screenWidth);
        assertEquals(1920, activity.screenHeight);
        // the consent answer reached the engine's native half
        assertEquals(readyBefore + 1, nativeLog().split("nativeConsentStateReady", -1).length);
    }
}
