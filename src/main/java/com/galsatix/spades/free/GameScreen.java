/*
 * Runs the game loop and input handling on one canvas. init loads shared resources, queues the
 * intro state and builds its screen. After that, each turn call advances one tick: it lets the
 * current screen act, clears the one-tick input flags, switches screen when a new state has been
 * queued in BaseClass.nextGameState, and repaints while visible. Painting draws the current screen
 * and then the two soft buttons along the bottom strip. Pointer events write position, drag
 * distance and press flags into BaseClass statics, and a tap on a soft button becomes a FIRE or
 * KEY_BACK key press instead of a plain tap.
 */
package com.galsatix.spades.free;

import android.util.Log;

public class GameScreen extends Canvas {
    public static BaseClass currentScreen = null;
    public static boolean shown = false;
    public static boolean repaintFinished;
    public static long timeLogic;
    public static final int KEY_OK = -6;
    public static final int KEY_BACK = -7;
    public static final int fontSoftKeys = 6;

    public void init() {
        setFullScreenMode(true);
        BaseClass.load();

        // Queuing the intro before calling initGameState is what makes it build the first screen;
        // with nextGameState left negative, gameState would be set to -1.
        BaseClass.nextGameState = Constants.STATE_INTRO;
        this.initGameState();

        if (Constants.SCREEN_HEIGHT > 0) {
            int sh = Constants.softkeyheight;
            // The bottom reserve is the larger of the soft-key strip and the ad height. For
            // example, with a 480 full height, a 60 strip and a 90 ad, a landscape screen gets 480
            // - 90 = 390 usable rows.
            if (Constants.adHeight > sh) {
                sh = Constants.adHeight;
            }
            if (MainActivity.isLandscape()) {
                BaseClass.screenHeight = BaseClass.fullScreenHeight - sh;
            }
        }

    }

    public void initGameState() {
        // Input is cleared first so that a press held during the switch does not reach the new
        // screen.
        releaseKeys();
        BaseClass.ticksCounter = 0;

        // When exiting, this returns before the old screen is closed and before nextGameState is
        // reset.
        if (BaseClass.nextGameState == Constants.STATE_EXIT) {
            BaseClass.stopSounds();
            App.exiting = true;
            return;
        }

        if (currentScreen != null) {
            currentScreen.close();
        }

        BaseClass.gameState = BaseClass.nextGameState;
        // Marking the queue empty stops turn from rebuilding the screen again on the next tick.
        BaseClass.nextGameState = -1;

        // Only STATE_GAME gets a Game screen; every other state, including menus, forms and
        // scores, is handled by an Interface screen.
        if (BaseClass.gameState == Constants.STATE_GAME) {
            currentScreen = new Game();
        } else {
            currentScreen = new Interface();
        }
        currentScreen.init();
        
    }

    public void turn() {
        BaseClass.ticksCounter++;

        // This parses as (!paused && shown) || in game, so game logic keeps running while paused
        // or hidden, but only in the game state.
        if (!App.paused && shown || BaseClass.gameState == Constants.STATE_GAME) {
            currentScreen.turn();
        }

        // keyPress and the two pointer flags last exactly one tick; they are cleared after the
        // screen has had its chance to read them.
        BaseClass.keyPress = 0;

        BaseClass.mousePressed = false;
        BaseClass.mouseReleased = false;

        // A state queued during this tick's logic is applied before the repaint, so the new
        // screen's first frame is the one drawn.
        if (BaseClass.nextGameState >= 0) {
            initGameState();
        }

        if (!App.paused && shown) {
            repaint();
            serviceRepaints();
        }

    }

    @Override
    public void paint(Graphics g) {
        // Painting errors are logged and swallowed so they do not escape the canvas paint call.
        try {
            update(g);
        } catch (Exception e) {
            Log.e("Spades", "Error in paint", e);
        }
    }

    public void update(Graphics g) {
        g.setColor(0);
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
        // Soft buttons are drawn last, so they stay on top of the screen's own drawing.
        updateSoftButtons(g);

        int x = BaseClass.fullScreenHeight;
        x/=3;
    }

    public void updateSoftButtons(Graphics g) {
        g.setColor(0xFFFFFF);
        BaseClass.setColor(BaseClass.FontColor.WHITE);

        if (BaseClass.currentLabels != null && BaseClass.currentLabels[0] != null) {
            // When the offset is below 10, the left label is anchored at its left edge; from 10
            // up, it is centered on that x. The right label mirrors this from the screen's right
            // edge.
            drawSoftKey(g, BaseClass.currentLabels[0] + "", Constants.LEFT_SOFTKEY_DX, Graphics.TOP | (Constants.LEFT_SOFTKEY_DX < 10 ? Graphics.LEFT : Graphics.HCENTER));
        }
        if (BaseClass.currentLabels != null && BaseClass.currentLabels[1] != null) {
            drawSoftKey(g, BaseClass.currentLabels[1] + "", BaseClass.screenWidth - Constants.RIGHT_SOFTKEY_DX, Graphics.TOP | (Constants.RIGHT_SOFTKEY_DX < 10 ? Graphics.RIGHT : Graphics.HCENTER));
        }
    }

    public void drawSoftKey(Graphics g, String s, int x, int anchor) {
        int img;

        int half = BaseClass.screenWidth / 2;

        // A button looks pressed when the matching pointer flag, set by checkPointerOnSoftKeys, is
        // on and the button lies in that half of the screen.
        boolean press = 
        (x < half && BaseClass.mousePressButtonLeft)
        || (x > BaseClass.screenWidth / 2 && BaseClass.mousePressButtonRight)
        ;

        int sh = Constants.softkeyheight;
        int y = BaseClass.fullScreenHeight - sh;
        // The left button is the one drawn exactly at LEFT_SOFTKEY_DX; any larger x is treated as
        // the right button.
        boolean right = x > Constants.LEFT_SOFTKEY_DX;

        // Button width is the label width plus 35, but never less than SOFTKEY_MIN_WIDTH.
        int sw = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(s, fontSoftKeys) + 35);

        img = press ? R.drawable.panel_softbutton_red_full_3 : R.drawable.panel_softbutton_full_3;
        if (!right) {
            img = press ? R.drawable.panel_softbutton_red_fullr_3 : R.drawable.panel_softbutton_fullr_3;
        }

        if (!right) {
            // The left button's centre is moved right so its image starts no further left than x =
            // -1. For example, with sw = 120, x = 1 becomes 59 and the image starts at 59 - 60 =
            // -1.
            int w = sw/2 - 1;
            x = Math.max(w, x);
        }
        // The right button image is stretched to 1.1 times the width, so sw = 120 draws 132 pixels
        // wide from x - 60.
        g.drawImage3(BaseClass.getImage(img), x - sw / 2, y, !right?sw:(int) (sw * 1.1f), sh);

        BaseClass.drawString(g, s, x, y + (sh - BaseClass.getFontHeight(fontSoftKeys)) / 2 + 10, anchor, fontSoftKeys);
    }

    public static void drawFlippedImage(Graphics g, Image img, int x, int y, int flip, int anchor) {
    }

    public static void releaseKeys() {
        // need to release buttons
        BaseClass.mousePressed = false;
        // The soft-button highlight flags and keyPress are left untouched here.
        BaseClass.mouseIsPressed = false;
        BaseClass.mouseReleased = false;
        BaseClass.key = 0;

    }

    @Override
    public void keyPressed(int keyCode) {
    }

    public int convertKey(int code) {
        int k = 0;

        try {
            // Platform lookup errors are ignored, so an unmapped code simply has no action yet.
            k = getGameAction(code);
        } catch (Exception e) {
        }

        //inputting numbers
        if (code >= '0' && code <= '9'
                || code == '#' || code=='*') {
            k = code;
        }

        // number keys as directions: 2 - up, 8 - down, 4 - left, 6 - right, 5 - fire
        if (code == '2') {
            k = UP;
        }
        if (code == '8') {
            k = DOWN;
        }
        if (code == '4') {
            k = LEFT;
        }
        if (code == '6') {
            k = RIGHT;
        }
        if (code == '5' || code == KEY_OK) {
            k = FIRE;
        }
        if (code != 0 && (code == KEY_BACK || code == 0)) {
            k = KEY_BACK;
        }

        int[] allKeys = {FIRE, LEFT, RIGHT, UP, DOWN};
        int[][] keysSets = {
            Constants.KEY_FIRE, Constants.KEY_LEFT, Constants.KEY_RIGHT, Constants.KEY_UP, Constants.KEY_DOWN
        };

        // A non-null list makes its action exclusive to the codes it names. A listed code gets
        // that action; any other code that had reached that action is reset to 0. For example, '2'
        // maps to UP, but if a KEY_UP list exists and lacks '2', k becomes 0 and the raw '2' is
        // returned.
        for (int j=0;j<allKeys.length;j++) {
            if (keysSets[j]==null) continue;
            int l;
            for (l=0;l<keysSets[j].length;l++) {
                if (code == keysSets[j][l]) {
                    break;
                }
            }
            if (l < keysSets[j].length) {
                k = allKeys[j];
            }
            else {
                if (k == allKeys[j]) {
                    k = 0;
                }
            }
        }

        // A raw code of 8 that ends with no action is turned into 0; any other unmatched code is
        // returned as it came in.
        if (k == 0 && code == 8) {
            return 0;
        }

        return k != 0 ? k : code;
    }

    /**
     * Method that is called when keyboard event occurs (keyboard key is released).
     *
     *@param  keyCode  keyboard event key code.
     */
    @Override
    public void keyReleased(int keyCode) {
        // For that one code, the release is first passed on as a press, before the key is cleared.
        if (keyCode == Constants.KEY_SENDS_ONLY_RELEASE) {
            keyPressed(Constants.KEY_SENDS_ONLY_RELEASE);
        }
        BaseClass.key = 0;
    }

    @Override
    public void showNotify() {
        App.paused = false;
    }

    @Override
    public void hideNotify() {
        // Hiding stops sound and drops held input. In the game state it also calls Game.onCall.
        App.paused = true;
        BaseClass.stopSounds();
        releaseKeys();

        if (BaseClass.gameState == Constants.STATE_GAME) {
            Game.onCall();
        }

    }

    @Override
    public void pointerPressed(int mouseX, int mouseY) {
        // mouseIsPressed stays on while the pointer is held, but mousePressed is cleared by turn
        // after one tick.
        BaseClass.mouseIsPressed = true;
        BaseClass.mousePressed = true;
        BaseClass.mouseX = mouseX;
        BaseClass.mouseY = mouseY;
        // The drag distance starts from zero at each press.
        BaseClass.mouseDX = BaseClass.mouseDY = 0;
        
        checkPointerOnSoftKeys(mouseX, mouseY);
    }

    @Override
    public void pointerDragged(int mouseX, int mouseY) {
        // The distance adds up across drags since the press. For example, a press at x = 100
        // followed by drags to 110 and 125 gives mouseDX = 10 + 15 = 25.
        BaseClass.mouseDX += mouseX - BaseClass.mouseX;
        BaseClass.mouseDY += mouseY - BaseClass.mouseY;

        BaseClass.mouseX = mouseX;
        BaseClass.mouseY = mouseY;
        checkPointerOnSoftKeys(mouseX, mouseY);
    }

    @Override
    public void pointerReleased(int mouseX, int mouseY) {
        boolean releaseState = processPointerOnSoftKeys(mouseX, mouseY);

        // A release on a soft button has already become keyPress, so the screen does not also see
        // it as a plain release.
        if (!releaseState) {
            BaseClass.mouseIsPressed = false;
            BaseClass.mouseReleased = true;
            BaseClass.mouseX = mouseX;
            BaseClass.mouseY = mouseY;
            BaseClass.mouseDX = BaseClass.mouseDY = 0;
        }
        // The highlight flags and the held flag are cleared on every release, whether or not a
        // soft button was hit.
        BaseClass.mousePressButtonRight = false;
        BaseClass.mousePressButtonLeft = false;
        BaseClass.mouseIsPressed = false;
    }

    public boolean processPointerOnSoftKeys(int mouseX, int mouseY) {
        //soft buttons
        int s = Constants.softkeyheight;
        // Only touches in the bottom soft-key strip are tested, measured from the full screen
        // height.
        if (mouseY >= BaseClass.fullScreenHeight - s) {
            boolean press = true;
            if (BaseClass.currentLabels != null && BaseClass.currentLabels[0] != null) {
                // The hit width is 35 pixels wider than the drawn button. For example, with a
                // 50-pixel label and a minimum of 80, w = max(80, 85) + 35 = 120, so the left
                // button is hit at mouseX < LEFT_SOFTKEY_DX + 120.
                int w = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(BaseClass.currentLabels[0] + "", fontSoftKeys) +35) + 35;
                if (
               (Constants.LEFT_SOFTKEY_DX < 10 && mouseX < Constants.LEFT_SOFTKEY_DX + w)
            || (Constants.LEFT_SOFTKEY_DX >= 10 && Math.abs(mouseX - Constants.LEFT_SOFTKEY_DX) <= w/2)) {
                    // left soft key acts as fire
                    BaseClass.keyPress = FIRE;
                    return press;
                }
            }
            // The left button is tested first, so where the two hit areas overlap, FIRE wins over
            // KEY_BACK.
            if (BaseClass.currentLabels != null && BaseClass.currentLabels[1] != null) {
                int w = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(BaseClass.currentLabels[1] + "", fontSoftKeys) +35) + 35;
                if (
               (Constants.RIGHT_SOFTKEY_DX < 10 && mouseX > BaseClass.screenWidth - w - Constants.RIGHT_SOFTKEY_DX)
            || (Constants.RIGHT_SOFTKEY_DX >= 10 && Math.abs(mouseX - BaseClass.screenWidth + Constants.RIGHT_SOFTKEY_DX) <= w/2)) {

                    BaseClass.keyPress = KEY_BACK;
                    return press;
                }
            }

        }
        return false;
    }

    public boolean checkPointerOnSoftKeys (int mouseX, int mouseY) {
        //soft buttons
        int s = Constants.softkeyheight;
        // Uses the same strip and widths as processPointerOnSoftKeys, but only sets the highlight
        // flags that drawSoftKey reads, so the press shows while the pointer is held or dragged.
        if (mouseY >= BaseClass.fullScreenHeight - s) {
            boolean press = true;
            if (BaseClass.currentLabels != null && BaseClass.currentLabels[0] != null) {
                if (Constants.LEFT_SOFTKEY_DX < 10) {
                    int w = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(BaseClass.currentLabels[0] + "", fontSoftKeys) +35) + 35;
                    if (mouseX < Constants.LEFT_SOFTKEY_DX + w){
                        BaseClass.mousePressButtonLeft = press;
                        BaseClass.mousePressButtonRight = false;
                        return press;
                    }
                } else {
                int w = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(BaseClass.currentLabels[0] + "", fontSoftKeys) +35) + 35;
                if (Math.abs(mouseX - Constants.LEFT_SOFTKEY_DX) <= w/2) {
                        BaseClass.mousePressButtonLeft = press;
                        BaseClass.mousePressButtonRight = false;
                        return press;
                    }
                }
            }
            if (BaseClass.currentLabels != null && BaseClass.currentLabels[1] != null) {
                int w = Math.max(Constants.SOFTKEY_MIN_WIDTH, BaseClass.stringWidth(BaseClass.currentLabels[1] + "", fontSoftKeys) +35) + 35;
                if (
               (Constants.RIGHT_SOFTKEY_DX < 10 && mouseX > BaseClass.screenWidth - w - Constants.RIGHT_SOFTKEY_DX)
            || (Constants.RIGHT_SOFTKEY_DX >= 10 && Math.abs(mouseX - BaseClass.screenWidth + Constants.RIGHT_SOFTKEY_DX) <= w / 2)) {

                    BaseClass.mousePressButtonRight = press;
                    BaseClass.mousePressButtonLeft = false;
                    return press;
                }
            }
        }
        // A touch outside both buttons, or a drag off them, clears both highlights.
        BaseClass.mousePressButtonRight = false;
        BaseClass.mousePressButtonLeft = false;
        return false;
    }

    public void sizeChanged(int w, int h) {
    }

}
