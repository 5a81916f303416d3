/*
 * Application entry point that, on creation, keeps a weak reference to itself for static lookup
 * and starts Adjust attribution with a production config that logs only errors; its other static
 * fields hold shared game objects and pause, exit and frame-rate state.
 */
package com.galsatix.spades.free;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import java.lang.ref.WeakReference;

public class App extends MultiDexApplication {

    public static WeakReference<App> mainApp;
    public static GameMIDlet app;
    public static GameScreen screen;
    public static boolean paused;
    public static boolean exiting;
    public static int targetFPS = Constants.MAX_FPS;

    @Override
    public void onCreate() {
        super.onCreate();
        mainApp = new WeakReference<App>(this);

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);
    }

    public static App getApplication(){
        // Returns null before onCreate has run or once the instance has been collected.
        return mainApp == null ? null : mainApp.get();
    }
}
