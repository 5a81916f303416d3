/*
 * Plays the started app under Robolectric through the Ui helpers, covering a full game to the
 * best-results table, the trick history viewer, leaving for the menu and continuing (also after a
 * restart), text screens with drag scrolling, options kept across starts, the card sound, the
 * review prompt and exit. Deals come from a seeded BaseClass.rand. A restart is imitated by
 * destroying the controller and nulling the static state a new process would lack, so the
 * assertions pass only if that state is read back from saved data.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The game's jobs, each as a user does it in the started app. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Static fields outlast each test in the shared process, so the seed and the review counters
     * are reset before each one.
     */
    @Before
    public void sameDeals() {
        BaseClass.rand = new Random(7);
        Game.GameCount = 0;
        Game.NeverReview = false;
    }

    static void tapItem(String text) {
        // The assertion message lists the current menu when the item is absent.
        int i = Arrays.asList(Interface.curMenu).indexOf(text);
        assertTrue(text + " in " + Arrays.toString(Interface.curMenu), i >= 0);
        Ui.tapMenuItem(i);
    }

    static Intent nextStarted() {
        // Robolectric hands back, and removes, the next activity intent the app started.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Plays hands until the game is over; the first hand is bid Nil. */
    static void playToGameOver() {
        int hands = 0;
        while (BaseClass.gameState == Constants.STATE_GAME) {
            // hands++ == 0 is true only on the first pass, so the first hand bids 0 and later ones
            // pass -1.
            Ui.playHand(hands++ == 0 ? 0 : -1);
            assertEquals(Game.SCORE, Game.state);
            // A tap in the middle leaves the score display, and the 200 ms run lets the game move
            // on; the loop ends once gameState is no longer STATE_GAME.
            Ui.tap(BaseClass.screenWidth / 2, BaseClass.fullScreenHeight / 2);
            Ui.run(200);
        }
    }

    @Test
    public void fullGameToBestResults() {
        BaseClass.rand = new Random(2);
        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        Ui.bid(0);
        // the nil question was answered; the bidding went on to the other seats
        assertEquals(0, Game.bid[0]);
        assertFalse(Game.NeedAskPlayer);
        while (Game.state != Game.SCORE) Ui.playCard();
        int tricks = 0;
        // Each seat's curScore counts the tricks it took this hand, and 52 cards make 13 tricks of
        // four.
        for (int seat = 0; seat < 4; seat++) tricks += Game.curScore[seat];
        assertEquals(13, tricks);
        Ui.tap(BaseClass.screenWidth / 2, BaseClass.fullScreenHeight / 2);
        assertEquals(Game.BET_TRICKS, Game.state);
        // After the tap a new hand is dealt; the cards held are those with values of 0 or more.
        assertEquals(13, Arrays.stream(Game.cards[0]).filter(c -> c >= 0).count());
        playToGameOver();

        assertEquals(Constants.STATE_GAME_OVER, BaseClass.gameState);
        // The game ends once a team has 500 points or more.
        assertTrue(Math.max(Game.score[0], Game.score[1]) >= 500);
        int diff = Game.score[0] - Game.score[1];
        assertTrue("seed 2 is a won game", diff > 0);
        Ui.softKey(true);
        assertEquals(Constants.STATE_SCORES_SPADES, BaseClass.gameState);
        // The win margin is stored in a data slot four apart per Interface.selection, so selection
        // 1 gives DATA_SPADES + 4.
        assertEquals(diff, BaseClass.getIntFromData(Constants.DATA_SPADES + Interface.selection * 4));
    }

    @Test
    public void historyViewerDuringPlay() {
        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        Ui.bid(3);
        for (int trick = 0; trick < 2; trick++) {
            while (tricksTaken() == trick) Ui.playCard();
            Ui.runUntil(() -> Game.state == Game.THINKING && !Game.areMoving(), 20000);
        }
        Ui.playCard();
        int playing = Game.state;
        Ui.draw();
        int w = BaseClass.getFrameWidth(Resource.IM_SCROLL), h = BaseClass.getFrameHeight(Resource.IM_SCROLL);
        // Each tap aims at the centre of an image frame placed at the position Game holds for it.
        Ui.tap(Game.HistoryButtonX + w / 2, Game.HistoryButtonY + h / 2);
        assertEquals(Game.STATE_HISTORY, Game.state);
        int page = Game.historyDrawCount;
        Ui.draw();
        int aw = BaseClass.getFrameWidth(Resource.IM_ARROW_LEFT), ah = BaseClass.getFrameHeight(Resource.IM_ARROW_LEFT);
        Ui.tap(Game.leftArrowX + aw / 2, Game.leftArrowY + ah / 2);
        // The left arrow goes one page back, and the right arrow goes forward again.
        assertEquals(page - 1, Game.historyDrawCount);
        Ui.draw();
        Ui.tap(Game.rightArrowX + aw / 2, Game.rightArrowY + ah / 2);
        assertEquals(page, Game.historyDrawCount);
        // The left soft key leaves the history and returns to the state before it.
        Ui.softKey(false);
        assertEquals(playing, Game.state);
    }

    @Test
    public void menuDuringPlayThenContinueAndAfterRestart() {
        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        Ui.bid(2);
        Ui.playCard();
        Ui.runUntil(() -> Game.state == Game.THINKING && Game.curPlayer == 0 && !Game.areMoving(), 20000);
        // Cloned, so the later comparisons are not made against the same arrays.
        int[][] hand = {Game.cards[0].clone(), Game.cards[1].clone()};
        int[] table = Game.table.clone();

        Ui.softKey(false); // Menu
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
        tapItem("Continue");
        assertEquals(Constants.STATE_GAME, BaseClass.gameState);
        assertArrayEquals(hand[0], Game.cards[0]);

        GameJoinTest.controller.pause().stop().destroy();
        // a new process has none of the game in memory
        Game.cards = null;
        Game.state = 0;
        GameJoinTest.startToMenu();
        tapItem("Continue");
        assertEquals(Constants.STATE_GAME, BaseClass.gameState);
        assertArrayEquals(hand[0], Game.cards[0]);
        assertArrayEquals(hand[1], Game.cards[1]);
        assertArrayEquals(table, Game.table);
        assertEquals(2, Game.bid[0]);
    }

    @Test
    public void instructionsRulesAboutPrivacy() {
        GameJoinTest.startToMenu();
        tapItem("Instructions");
        tapItem("Rules");
        assertTrue(Interface.stateTextForm);
        assertTrue(Interface.formContent.startsWith("Spades is played by four players"));
        Ui.draw();
        long now = SystemClock.uptimeMillis();
        // A drag from y 700 to 640 moves the finger 60 pixels up, and five frames run before the
        // release.
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 960, 700, 0));
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 960, 640, 0));
        Ui.run(5 * Ui.FRAME_MS);
        App.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 960, 640, 0));
        Ui.draw();
        assertTrue("scrolled by the drag", Interface.scrollPosition > 0);
        Ui.softKey(false);

        tapItem("About");
        assertTrue(Interface.formContent, Interface.formContent.contains("Version 1.0"));
        Ui.softKey(false);

        tapItem("Privacy policy");
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(MainActivity.Privacy_URL, page.getDataString());
    }

    @Test
    public void optionsLanguageSoundDifficultyKeptAcrossStarts() {
        GameJoinTest.startToMenu();
        tapItem("Options");
        String[] languages = {"Langue : Français", "Idioma: Español", "Sprache: Deutsch", "Language: English"};
        // Each tap on item 0 steps to the next language in this order, ending on English.
        for (String language : languages) {
            Ui.tapMenuItem(0);
            assertEquals(language, Interface.curMenu[0]);
        }
        // One more tap wraps round to French.
        Ui.tapMenuItem(0); // French
        assertEquals("Retour", BaseClass.currentLabels[1]);
        Ui.tapMenuItem(0);
        Ui.tapMenuItem(0);
        Ui.tapMenuItem(0); // back to English
        assertEquals("Sound On", Interface.curMenu[1]);
        Ui.tapMenuItem(1);
        assertEquals("Sound Off", Interface.curMenu[1]);
        // Sound Off leaves data[0] at 0 and Pro sets data[48] to 2; both values are checked again
        // after the restart.
        assertEquals(0, BaseClass.data[0]);
        tapItem("Difficulty");
        tapItem("Pro");
        assertEquals(2, BaseClass.data[48]);
        Ui.tapMenuItem(Arrays.asList(Interface.curMenu).indexOf("Options"));
        Ui.tapMenuItem(0); // French, kept

        GameJoinTest.controller.pause().stop().destroy();
        // Clearing the data and the language means the values seen after the start come from the
        // save.
        BaseClass.data = null;
        MainActivity.Language = 0;
        GameJoinTest.startToMenu();
        assertEquals(1, MainActivity.Language);
        assertEquals(0, BaseClass.data[0]);
        assertEquals(2, BaseClass.data[48]);
        assertTrue(Arrays.toString(Interface.curMenu), Arrays.asList(Interface.curMenu).contains("Options"));
    }

    @Test
    public void cardSoundAfterEachTrickOnlyWhenSoundIsOn() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // A 60000 ms duration keeps the player going, and the listener collects every player the
        // app creates.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        Ui.bid(3);
        while (tricksTaken() == 0) Ui.playCard();
        // The first trick started exactly one player, for SND_CARDS.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(Resource.SND_CARDS, BaseClass.soundPlaying);

        Ui.softKey(false); // Menu
        tapItem("Options");
        Ui.tapMenuItem(1); // Sound Off
        Ui.softKey(false);
        tapItem("Continue");
        while (tricksTaken() == 1) Ui.playCard();
        Ui.run(500);
        // No new player is made with sound off; the first one is stopped and no sound is marked as
        // playing.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
        assertEquals(-1, BaseClass.soundPlaying);
    }

    static int tricksTaken() {
        return Game.curScore[0] + Game.curScore[1] + Game.curScore[2] + Game.curScore[3];
    }

    @Test
    public void reviewPromptAfterThirdGameWon() {
        Game.GameCount = 2; // two games were played before this one
        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        playToGameOver();
        Ui.softKey(true);
        assertEquals(Constants.STATE_SCORES_SPADES, BaseClass.gameState);
        Ui.softKey(false);
        assertEquals(Constants.STATE_REVIEW, BaseClass.gameState);
        Ui.tapButtonUnderText(0, 2); // Leave a review
        Intent store = nextStarted();
        assertEquals("market://details?id=com.galsatix.spades.free", store.getDataString());
        assertTrue(Game.NeverReview);
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);

        Game.NeverReview = false;
        // Setting NeedReview by hand brings the prompt back after leaving Best results.
        Game.NeedReview = true;
        tapItem("Best results");
        Ui.softKey(false);
        Ui.tapButtonUnderText(1, 2); // No thanks
        assertTrue(Game.NeverReview);
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);

        Game.NeverReview = false;
        Game.NeedReview = true;
        Game.GameCount = 3;
        tapItem("Best results");
        Ui.softKey(false);
        Ui.tapButtonUnderText(2, 2); // Later
        assertFalse(Game.NeverReview);
        // Later keeps the prompt coming but starts the game count again from 0.
        assertEquals(0, Game.GameCount);
    }

    @Test
    public void exitEndsTheApp() {
        GameJoinTest.startToMenu();
        MainActivity activity = MainActivity.getActivity();
        // The left soft key in the main menu exits, and the 200 ms run lets the activity finish.
        Ui.softKey(false);
        Ui.run(200);
        assertTrue(activity.isFinishing());
    }
}
