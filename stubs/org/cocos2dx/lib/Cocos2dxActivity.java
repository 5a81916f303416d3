/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): a plain Activity
 * that loads the engine's native stand-in (stubs/native/cocos2dcpp.c), hands out the current
 * activity as context and runs "GL thread" work on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    static {
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
