package com.galsatix.spades.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameJoinTest {

    static ActivityController<MainActivity> controller;

    /**
     * Starts the app as a user does, through the intro and (first start) the privacy screen. Tests
     * share one process, so what a new process would not remember is reset first.
     */
    static void startToMenu() {
        Interface.menuLevel = 0;
        // setup() takes the activity through create, start and resume; the 4000 ms run covers the
        // intro.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.run(4000);
        // The privacy screen shows only until it is accepted once; button 1 is Accept.
        if (BaseClass.gameState == Constants.STATE_ASKADS) {
            Ui.tapFormButton(1);
        }
        assertEquals(Constants.STATE_MENU, BaseClass.gameState);
    }

    /** Taps New game in the main menu and confirms the question when a game is under way. */
    static void newGame() {
        GameJobsTest.tapItem("New game");
        // The question appears only while a game is under way; the right soft key confirms it.
        if (BaseClass.gameState == Constants.STATE_ASK_NEW_GAME) {
            Ui.softKey(true);
        }
        assertEquals(Constants.STATE_GAME, BaseClass.gameState);
    }

    @Test
    public void startReachesMenuAndNewGameDealsAndBids() {
        startToMenu();
        List<String> items = Arrays.asList(Interface.curMenu);
        assertTrue(items.toString(), items.containsAll(Arrays.asList("New game", "Instructions", "Best results", "Options")));

        newGame();
        for (int seat = 0; seat < 4; seat++) {
            // Each seat is dealt 13 cards; negative entries are empty slots.
            assertEquals(13, Arrays.stream(Game.cards[seat]).filter(c -> c >= 0).count());
        }
        assertEquals(Game.BET_TRICKS, Game.state);
    }
}
