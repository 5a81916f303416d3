/*
 * Starts the game once inside the activity: it sizes the screen from the display metrics, loads
 * the saved game and makes the game screen the content view. It then drives the screen with a
 * frame loop posted on the main looper, calling turn() until App.exiting ends the app.
 */
package com.galsatix.spades.free;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

/**
 * Runs the Java game inside MainActivity: builds GameScreen for the display, shows it as the
 * activity's content and calls its turn() on the main looper at App.targetFPS until App.exiting.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    @Override
    protected void startApp() {
        MainActivity activity = MainActivity.getActivity();
        // A later start, after a pause, only tells the existing screen it is shown again and
        // builds nothing new.
        if (started) {
            App.screen.showNotify();
            return;
        }
        started = true;
        App.exiting = false;
        App.screen = new GameScreen();
        DisplayMetrics dm = MainActivity.getDisplayMetrics(activity);
        BaseClass.screenWidth = Constants.SCREEN_WIDTH = dm.widthPixels;
        BaseClass.screenHeight = BaseClass.fullScreenHeight = Constants.SCREEN_HEIGHT = dm.heightPixels;
        App.screen.init();
        Game.load();
        Display.getDisplay(this).setCurrent(App.screen);
        GameScreen.shown = true;
        activity.setContentView(App.screen);
        handler.post(this);
    }

    @Override
    public void run() {
        if (App.exiting) {
            notifyDestroyed();
            return;
        }
        long start = SystemClock.uptimeMillis();
        App.screen.turn();
        // Waits out the rest of the frame. At 20 fps a 30 ms turn leaves 50 - 30 = 20 ms, and a
        // turn longer than the frame posts with 0 delay.
        handler.postDelayed(this, Math.max(0, 1000 / App.targetFPS - (SystemClock.uptimeMillis() - start)));
    }

    @Override
    protected void pauseApp() {
        Game.save();
        BaseClass.saveData();
        App.screen.hideNotify();
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        handler.removeCallbacks(this);
    }
}
