/*
 * Checks the migration of the app's state into the old game's format. The migrate helper pauses
 * the app so it saves, takes the 50-byte payload from getOldSave, closes the activity and parses
 * the scores.bin JSON in the SD path. Each test drives the app into one state (a game in progress,
 * the menu, bidding, the score screen), migrates it, and compares the fields with the live Game
 * state. It also covers MainActivity's small static calls.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The old-save migration and MainActivity's small public calls. */
@RunWith(RobolectricTestRunner.class)
public class OldSaveTest {

    @Before
    public void sameDeals() {
        // The same seed before each test, so the deals, and the values checked against them,
        // repeat.
        BaseClass.rand = new Random(7);
    }

    /** Leaves the app (it saves), migrates its save as the native game did, and closes it. */
    static JSONObject migrate(byte[][] payload) throws Exception {
        // The pause comes first, so getOldSave reads the save the pause wrote.
        GameJoinTest.controller.pause();
        String path = MainActivity.getSdPath();
        // The payload is handed back through the one-element array, because the return value
        // carries the JSON.
        payload[0] = MainActivity.getOldSave(path);
        GameJoinTest.controller.stop().destroy();
        return new JSONObject(new String(Files.readAllBytes(new File(path + "scores.bin").toPath()), "UTF-8"));
    }

    @Test
    public void gameInProgressMigrates() throws Exception {
        GameJoinTest.startToMenu();
        // Picks French in Options and relaunches, so the game runs with the chosen language.
        Ui.tapMenuItem(java.util.Arrays.asList(Interface.curMenu).indexOf("Options"));
        Ui.tapMenuItem(0); // French
        Ui.softKey(false);
        GameJoinTest.controller.pause().stop().destroy();
        GameJoinTest.startToMenu();
        GameJobsTest.tapItem("Nouvelle partie");
        // One full hand is played; the tap leaves its score screen before the scores are recorded.
        Ui.playHand(-1); // one hand played
        Ui.tap(BaseClass.screenWidth / 2, BaseClass.fullScreenHeight / 2);
        int[] scoreBefore = {Game.score[0], Game.score[1]};
        Ui.bid(4);
        Ui.playCard();
        // Waits until it is seat 0's turn again with no cards moving, so the migration sees a
        // settled trick.
        Ui.runUntil(() -> Game.state == Game.THINKING && Game.curPlayer == 0 && !Game.areMoving(), 20000);

        byte[][] payload = new byte[1][];
        JSONObject json = migrate(payload);
        assertEquals(50, payload[0].length);
        assertEquals(1, payload[0][0]); // French
        assertEquals(1, payload[0][2]); // hands played
        // Bytes 3 to 5 hold the day number since the epoch, low byte first. For example, day 20000
        // (0x4E20) is stored as 0x20, 0x4E, 0x00.
        assertEquals(System.currentTimeMillis() / 86400000L, (payload[0][3] & 0xff) | (payload[0][4] & 0xff) << 8 | (payload[0][5] & 0xff) << 16);
        assertEquals(1, payload[0][7]); // new user
        assertEquals(1, payload[0][9]); // sound on
        assertEquals(0, payload[0][10]); // difficulty Normal

        assertEquals(1, json.getInt("g_exist"));
        // The second hand is in play (round 2), and step 4 stands for play as opposed to bidding
        // (0) or the score screen (5).
        assertEquals(2, json.getInt("g_round"));
        assertEquals(4, json.getInt("g_step"));
        assertEquals(scoreBefore[0], json.getInt("g_score_we"));
        assertEquals(scoreBefore[1], json.getInt("g_score_them"));
        assertEquals(4, json.getInt("g_p-bottom_bid"));
        int played = 0;
        // Seat i maps to these key prefixes in order: 0 bottom, 1 left, 2 top, 3 right.
        String[] seats = {"g_p-bottom_", "g_p-left_", "g_p-top_", "g_p-right_"};
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(Game.bid[seat], json.getInt(seats[seat] + "bid"));
            assertEquals(Game.curScore[seat], json.getInt(seats[seat] + "tricks"));
            int held = 0;
            for (int card : Game.cards[seat]) if (card >= 0) held++;
            boolean onTable = Game.table[seat] >= 0;
            if (onTable) played++;
            // A card on the table still counts in hand_size, and card_id is 0 for it and -1 when
            // the seat has not played.
            assertEquals(held + (onTable ? 1 : 0), json.getInt(seats[seat] + "hand_size"));
            assertEquals(onTable ? 0 : -1, json.getInt(seats[seat] + "card_id"));
        }
        assertEquals(played, json.getInt("g_turn_counter"));
        // The first card slot is the table card if seat 0 has played, else its first held card.
        // Its value is [suit + 1, rank + 2], so C + 3 (16) becomes [2, 5].
        int first = Game.table[0] >= 0 ? Game.table[0] : Game.cards[0][0];
        assertEquals(first / 13 + 1, json.getJSONArray("g_p-bottom_card_00").getInt(0));
        assertEquals(first % 13 + 2, json.getJSONArray("g_p-bottom_card_00").getInt(1));
    }

    @Test
    public void jsonBranches() throws Exception {
        byte[][] payload = new byte[1][];
        GameJoinTest.startToMenu();
        JSONObject json = migrate(payload);
        assertEquals("no game in progress", 0, json.getInt("g_exist"));
        assertEquals(0, json.getJSONArray("best_scores").length());
        // With the language never chosen, byte 0 is -1.
        assertEquals(-1, payload[0][0]); // the language was never chosen

        GameJoinTest.startToMenu();
        GameJoinTest.newGame();
        // Waits for seat 0's turn to bid, so the migration sees the bidding step.
        Ui.runUntil(() -> Game.state == Game.BET_TRICKS && Game.curPlayer == 0, 20000);
        json = migrate(payload);
        assertEquals("bidding", 0, json.getInt("g_step"));

        GameJoinTest.startToMenu();
        GameJobsTest.tapItem("Continue");
        Ui.playHand(-1);
        Ui.tap(BaseClass.screenWidth / 2, BaseClass.fullScreenHeight / 2);
        int[] before = {Game.score[0], Game.score[1]};
        // The second hand is played through to its score screen. The JSON must carry the totals
        // from before that hand.
        Ui.playHand(-1);
        json = migrate(payload);
        assertEquals("score screen", 5, json.getInt("g_step"));
        assertEquals("the hand is taken back out of the score", before[0], json.getInt("g_score_we"));
        assertEquals(before[1], json.getInt("g_score_them"));

        // a new process on a device with no old save, then with a save cut off inside its record
        GameJoinTest.startToMenu();
        // Clears the cached helper data so getOldSave reads the storage again.
        com.galsatix.spades.free.old_version.OldVersionHelper.data = null;
        File store = GameJoinTest.controller.get().getFileStreamPath("Hearts");
        byte[] saved = Files.readAllBytes(store.toPath());
        store.delete();
        // Byte 9 is 0 both when no save file exists and when the file is cut short.
        assertEquals(0, MainActivity.getOldSave(MainActivity.getSdPath())[9]);
        Files.write(store.toPath(), java.util.Arrays.copyOf(saved, saved.length / 2));
        assertEquals(0, MainActivity.getOldSave(MainActivity.getSdPath())[9]);
    }

    @Test
    public void smallCalls() {
        MainActivity activity = MainActivityTest.start();
        // The SD path is the external Downloads folder plus "/spides/".
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/spides/", MainActivity.getSdPath());
        MainActivity.javaCallRateGame();
        assertEquals("market://details?id=com.galsatix.spades.free", GameJobsTest.nextStarted().getDataString());
        MainActivity.openPrivacy();
        assertEquals(MainActivity.Privacy_URL, GameJobsTest.nextStarted().getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkState returns the active network's type, and -1 once there is no active
        // network.
        assertEquals(cm.getActiveNetworkInfo().getType(), MainActivity.getNetworkState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, MainActivity.getNetworkState());

        // The keep-screen-on window flag is set by true and cleared by false.
        activity.setScreenTimeoutOff(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.setScreenTimeoutOff(false);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        assertEquals("1.0", MainActivity.javaGetVersion());
        assertEquals(1, MainActivity.javaGetVersionCode());
    }
}
