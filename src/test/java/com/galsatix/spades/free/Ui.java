package com.galsatix.spades.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Drives the started app as a user would: time passes on the main looper, taps go to the screen. */
class Ui {
    /**
     * Integer division rounds down, so a frame may be a little short; e.g. 1000 / 30 gives 33.
     */
    static final int FRAME_MS = 1000 / Constants.MAX_FPS;

    /** Runs before every frame when a test sets it. */
    static Runnable beforeFrame;

    /**
     * Whole frames only: ms is rounded up to a multiple of FRAME_MS, and ms <= 0 runs nothing.
     */
    static void run(int ms) {
        for (int t = 0; t < ms; t += FRAME_MS) {
            if (beforeFrame != null) beforeFrame.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
    }

    /** Draws the screen as the device shows it (some layouts are worked out while painting). */
    static Bitmap draw() {
        View root = App.screen.getRootView();
        int width = BaseClass.screenWidth;
        int height = BaseClass.fullScreenHeight;
        // EXACTLY forces the root to the full screen size whatever its own layout asks; layout
        // must come before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    static void tap(int x, int y) {
        // Down and up share one time and point, so no time or movement passes between them.
        long now = SystemClock.uptimeMillis();
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Three frames let the game act on the tap before the caller reads its state.
        run(3 * FRAME_MS);
    }

    /** Taps row i of the menu list as it is laid out on the screen. */
    static void tapMenuItem(int i) {
        int h = BaseClass.getFrameHeight(Resource.IM_SELECTOR);
        int top = Interface.formCaption == null ? 0 : Interface.captionH;
        // The menu is centred, pushed down by half the caption and up by half the ad; e.g. height
        // 800, 4 rows of 60, no caption, ad 100: (800 - 240) / 2 - 50 = 230.
        int y = (BaseClass.fullScreenHeight - Interface.curMenu.length * h + top) / 2 - Constants.adHeight / 2;
        tap(BaseClass.screenWidth / 2, y + i * h + h / 2);
    }

    /** Taps button i under the text of the privacy screen. */
    static void tapFormButton(int i) {
        // Paint first so the layout worked out while painting is current before the position is
        // computed.
        draw();
        tapButtonUnderText(i, Interface.formStrings.length);
    }

    /** Taps button i under a text box of the given number of lines (privacy and review screens). */
    static void tapButtonUnderText(int i, int lines) {
        int H = BaseClass.getFontHeight(2) + 1;
        int H2 = lines * H + 1;
        // e.g. font height 20 and 3 lines: H = 21, H2 = 64, minY = 32 + 42 + 64 = 138; unlike
        // tapMenuItem, no ad offset applies.
        int minY = H2 / 2 + H + H + H2;
        int h = BaseClass.getFrameHeight(Resource.IM_SELECTOR);
        int y = (BaseClass.fullScreenHeight - Interface.curMenu.length * h + minY) / 2;
        tap(BaseClass.screenWidth / 2, y + i * h + h / 2);
    }

    /**
     * Runs an action that starts work on a plain thread (javaStartAd does), waits for those
     * threads to end and lets the main looper run what they posted.
     */
    static void andThreads(Runnable action) {
        // The snapshot is taken before the action so only threads it started are waited for.
        java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only default-named threads (a plain new Thread) are joined; named ones such as timer
            // threads are not.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    // At most 10 s per thread; one still running after that goes unreported.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        run(3 * FRAME_MS);
    }

    /** Waits until no other thread is running the app's code (the avatar download), then runs the looper. */
    static void settle() {
        // Three rounds, so threads started by work the looper runs in one round are waited for in
        // the next.
        for (int round = 0; round < 3; round++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Polls every 1 ms up to 10000 times (about 10 s); the current thread is skipped
                // because this class is itself under com.galsatix.
                for (int wait = 0; wait < 10000 && thread != Thread.currentThread() && busyInApp(thread); wait++) {
                    java.util.concurrent.locks.LockSupport.parkNanos(1000000);
                }
            }
            run(3 * FRAME_MS);
        }
    }

    private static boolean busyInApp(Thread thread) {
        // Blocked, waiting or sleeping threads count as idle even inside app code.
        if (thread.getState() != Thread.State.RUNNABLE) return false;
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("com.galsatix")) return true;
        }
        return false;
    }

    /**
     * Runs now the timer tasks of the given class's that are waiting on java.util.Timer threads,
     * as if their delay had passed.
     */
    static int runTimerTasks(Class<?> owner) throws Exception {
        int ran = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
            java.lang.reflect.Field queueField = thread.getClass().getDeclaredField("queue");
            // This reads Timer's private fields; on newer JDKs java.util must be opened to
            // reflection or this throws.
            queueField.setAccessible(true);
            Object queue = queueField.get(thread);
            java.lang.reflect.Field tasksField = queue.getClass().getDeclaredField("queue");
            tasksField.setAccessible(true);
            java.util.List<java.util.TimerTask> due = new java.util.ArrayList<>();
            // Copied under the queue's lock, as TimerThread holds it; the tasks run outside it.
            synchronized (queue) {
                for (Object task : (Object[]) tasksField.get(queue)) {
                    // Empty slots are null; only tasks whose class is declared directly inside
                    // owner match.
                    if (task != null && task.getClass().getEnclosingClass() == owner) due.add((java.util.TimerTask) task);
                }
            }
            for (java.util.TimerTask task : due) {
                // cancel() is true only for a task still scheduled, so the timer never runs it as
                // well; a repeating task runs once and stops.
                if (task.cancel()) {
                    task.run();
                    ran++;
                }
            }
        }
        run(3 * FRAME_MS);
        return ran;
    }

    /** Lets the game run until cond holds (at most ms of game time). */
    static void runUntil(java.util.function.BooleanSupplier cond, int ms) {
        for (int t = 0; t < ms && !cond.getAsBoolean(); t += FRAME_MS) run(FRAME_MS);
        // Checked again after the loop so a condition met in the last frame passes.
        org.junit.Assert.assertTrue("waited " + ms + " ms; game state " + BaseClass.gameState + "/" + Game.state, cond.getAsBoolean());
    }

    /** Taps the left or right bid arrow where the bidding box draws it. */
    static void tapBidArrow(boolean right) {
        int aw = BaseClass.getFrameWidth(Resource.IM_ARROW_LEFT);
        int ah = BaseClass.getFrameHeight(Resource.IM_ARROW_LEFT);
        int h1 = Math.max(BaseClass.getFontHeight(6), ah);
        int h = BaseClass.getFontHeight(6) + h1;
        int y = Game.getPaneY(0) + (BaseClass.getFrameHeight(Resource.IM_PANE_HOR) - h) / 2 - 25;
        // Clamps y so the box and frame top end above screenHeight - cardH + Game_CardDY_valid.
        y = Math.min(y, BaseClass.screenHeight - Game.cardH() + Constants.Game_CardDY_valid - h - BaseClass.getFrameHeight(Resource.IM_FRAME_TOP));
        // From the box top past one line of text, then the arrow centred in its row of height h1.
        y += BaseClass.getFontHeight(6) + (h1 - ah) / 2;
        int w = BaseClass.stringWidth(BaseClass.getString(53), 6) / 2 + 3;
        tap(right ? BaseClass.screenWidth / 2 + w + aw / 2 : BaseClass.screenWidth / 2 - w - aw / 2, y + ah / 2);
    }

    /** Bids n with the arrows and Select (a 0 bid then answers the nil question with yes). */
    static void bid(int n) {
        runUntil(() -> Game.state == Game.BET_TRICKS && Game.curPlayer == 0, 20000);
        while (Game.bid[0] != n) tapBidArrow(n < 7);
        softKey(true);
        if (Game.state == Game.STATE_ASKBID) softKey(true);
    }

    /** Taps the card that the game's own advice (its AI for this seat) picks. */
    static void playCard() {
        // && binds tighter than ||, so reaching SCORE ends the wait by itself.
        runUntil(() -> Game.state == Game.THINKING && Game.curPlayer == 0 && !Game.areMoving() || Game.state == Game.SCORE, 20000);
        if (Game.state == Game.SCORE) return;
        int index = Game.spadesTurnAI();
        for (int[] drawn : Game.drawnCards) {
            if (drawn[Game.OFFSET_CARD] == Game.cards[0][index]) {
                // Taps 5 px in from the card's left edge, half a card height down.
                tap(drawn[Game.OFFSET_X] + 5, drawn[Game.OFFSET_Y] + Game.cardH() / 2);
                return;
            }
        }
        org.junit.Assert.fail("card not on the screen");
    }

    /** Bids (the game's own estimate when bid < 0) and plays one hand to its score table. */
    static void playHand(int bid) {
        runUntil(() -> Game.state == Game.BET_TRICKS && Game.curPlayer == 0, 20000);
        bid(bid < 0 ? Game.spadesMakeBid() : bid);
        while (Game.state != Game.SCORE) playCard();
    }

    static void softKey(boolean left) {
        tap(left ? Constants.LEFT_SOFTKEY_DX : BaseClass.screenWidth - Constants.RIGHT_SOFTKEY_DX,
                BaseClass.fullScreenHeight - Constants.softkeyheight / 2);
    }

    static void screenshot(File file) throws Exception {
        Bitmap bitmap = draw();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
