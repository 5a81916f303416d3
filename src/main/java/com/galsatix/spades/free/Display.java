/*
 * Answers the game's display queries from fixed values: one shared instance made on first request,
 * a static slot for the current canvas, and capability answers of a colour screen, 65535 colours,
 * 255 alpha levels, no vibration, no backlight flash and zero best-image sizes. Apart from the
 * threads that callSerially starts, setCurrent is the only method that acts on other objects: it
 * passes hide and show notifications from the old canvas to the new one.
 */
package com.galsatix.spades.free;

    public class Display {
        /**
         * Static, so getCurrent returns the same canvas to every caller, no matter which instance
         * is asked.
         */
        public static Canvas canvas = null;
        private static Display display = null;

        /** Creates a new instance of Display */
        Display(MIDlet midlet) {
        }

        public static final int CHOICE_GROUP_ELEMENT = 2;
        public static final int LIST_ELEMENT = 1;
        public static final int ALERT = 3;
        public static final int COLOR_BACKGROUND = 0;
        public static final int COLOR_FOREGROUND = 1;
        public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
        public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
        public static final int COLOR_BORDER = 4;
        public static final int COLOR_HIGHLIGHTED_BORDER = 5;

        /**
         * Returns the requested colour id unchanged; for example, COLOR_BORDER yields 4.
         */
        public int getColor(int cl) {
            return cl;
        }

        public int numAlphaLevels() {
            return 255;
        }

        /**
         * Created on the first call. Later calls return that same instance whatever MIDlet they
         * pass, and the constructor ignores its argument.
         */
        public static Display getDisplay(MIDlet midlet) {
            if (display == null) {
                display = new Display(midlet);
            }

            return display;
        }

        public Canvas getCurrent() {
            return canvas;
        }

        /**
         * Each runnable gets its own new thread, so it runs alongside the caller and alongside
         * other posted runnables rather than in turn.
         */
        public void callSerially(Runnable r) {
            new Thread(r).start();
        }

        public int getBestImageHeight(int p) {
            return 0;
        }

        public int getBestImageWidth(int p) {
            return 0;
        }

        public int getBorderStyle(boolean b) {
            return 0;
        }

        public boolean flashBacklight(int s) {
            return false;
        }

        public boolean isColor() {
            return true;
        }

        public int numColors() {
        return 65535;
        }

      public boolean vibrate(int duration) {
        return false;
      }

      /**
       * The old canvas is told it is hidden before the swap and the new one is told it is shown
       * after, so c must not be null. For GameScreen this clears App.paused.
       */
      public void setCurrent(Canvas c) {
            if (canvas != null) {
                canvas.hideNotify();
            }
            canvas = c;
            canvas.showNotify();
        }
    }
