package com.galsatix.spades.free;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The program's start (README): Robolectric hosts MainActivity on a 1920x1080 phone display in
 * landscape, lets it run, accepts the privacy or consent screen as a user would when it shows, and writes
 * what it shows to target/screenshots/. Run through RunApp; plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {
    static final File DIR = new File("target/screenshots");

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the app run 500 ms so the intro is on screen for the first shot.
        Ui.run(500);
        shot("1-intro");
        Ui.run(3500);
        // Which screen follows the intro depends on the app's state; either is answered before the
        // menu shot.
        if (BaseClass.gameState == Constants.STATE_ASKADS) {
            shot("2-privacy");
            Ui.tapFormButton(1);
            Ui.run(1000);
        } else if (BaseClass.gameState == Constants.STATE_ASKCONSENT) {
            shot("2-consent");
            Ui.softKey(true); // OK shows the consent form
            Ui.run(1000);
        }
        shot("3-menu");
        // The full shutdown runs, as it does when the app is closed.
        controller.pause().stop().destroy();
    }

    static void shot(String name) throws Exception {
        File file = new File(DIR, name + ".png");
        Ui.screenshot(file);
        System.out.println("screenshot: " + file);
    }
}
