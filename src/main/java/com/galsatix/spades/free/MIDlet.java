/*
 * Abstract base providing the MIDlet lifecycle methods for an Android app: subclasses implement
 * startApp, pauseApp and destroyApp. The default property lookup, platform request and permission
 * check return null, false and 0, and notifyDestroyed finishes the current activity.
 */
package com.galsatix.spades.free;

public abstract class MIDlet
{
    String getAppProperty(String str)
    {
        return null;
    }

    boolean platformRequest(String str)
    {
        return false;
    }

    void notifyDestroyed()
    {
        try
        {
            MainActivity.getActivity().finish();
        }
        catch (Exception e) {}
    }

    void notifyPaused() {}

    void resumeRequest() {}

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    int checkPermission(String Permission)
    {
        return 0;
    }

    protected MIDlet() {}
}
