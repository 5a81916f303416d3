/*
 * Adapts an Android View to the game's drawing and input calls. Each onDraw wraps the platform
 * canvas in a new Graphics and passes it to the subclass's paint. Touch events become pointer
 * callbacks, and getGameAction turns direction and select keys into game actions. Subclasses
 * override only the empty hooks they need, and repaint just schedules a redraw on the UI thread.
 */
package com.galsatix.spades.free;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The game's screen as an Android view: draws through paint(Graphics) and turns touches into
 * pointerPressed/Dragged/Released.
 */
public abstract class Canvas extends View {
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int DOWN = 6;
    public static final int FIRE = 8;

    protected Canvas() {
        // The view's context is the activity returned by MainActivity.getActivity(), so a Canvas
        // can only be built once that activity exists.
        super(MainActivity.getActivity());
        setFocusable(true);
    }

    public abstract void paint(Graphics g);

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        paint(new Graphics(canvas));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only down, move and up are mapped; cancel and extra-pointer events are ignored.
        // Returning true for every event keeps the later move and up events of a gesture coming to
        // this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                pointerDragged(x, y);
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased(x, y);
                break;
        }
        return true;
    }

    public void repaint() {
        postInvalidate();
    }

    /** Painting happens on the UI thread's next frame; nothing is pending here. */
    public void serviceRepaints() {
    }

    public void setFullScreenMode(boolean mode) {
    }

    /** Maps the device's direction and select keys to UP, DOWN, LEFT, RIGHT and FIRE. */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return RIGHT;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return FIRE;
        }
        return 0;
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }
}
