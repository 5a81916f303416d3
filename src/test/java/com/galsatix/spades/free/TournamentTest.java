/*
 * Checks sign-in, tournament login, ratings, leaderboard pages, account deletion and multiplayer
 * against the GameServer class. Each test calls MainActivity or its multiplayerHelper and lets the
 * queued work finish with Ui.settle. It then reads the native calls the app made through heard(),
 * which returns only the log lines since the previous read. last() extracts the argument text of
 * the final call with a given name. start() calls heard() once, so start-up lines are never
 * counted as answers.
 */
package com.galsatix.spades.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;

import com.galsatix.spades.free.tournaments_sfs.MultiplayerHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sfs2x.standin.GameServer;

/** Play Games sign-in, tournaments and multiplayer against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    /**
     * The whole log as of the last read. Its length is the offset of the next new line, since the
     * log only grows.
     */
    private String logMark;

    /** What the native stand-in heard since the last call. */
    List<String> heard() throws Exception {
        String log = MainActivityTest.nativeLog();
        // The first read returns nothing and only sets the mark. With a log of "a()\nb(1)\n" and a
        // mark of "a()\n", the next read returns ["b(1)"].
        String since = logMark == null ? "" : log.substring(logMark.length());
        logMark = log;
        List<String> lines = new ArrayList<>();
        for (String line : since.split("\n")) if (!line.isEmpty()) lines.add(line);
        return lines;
    }

    static String last(List<String> lines, String name) {
        String found = null;
        // The last match wins, and the name, its "(" and the closing ")" are stripped, so
        // "nativeOnDeleteAccount(1)" gives "1". null means the call was not heard.
        for (String line : lines) if (line.startsWith(name + "(")) found = line.substring(name.length() + 1, line.length() - 1);
        return found;
    }

    MainActivity start() throws Exception {
        MainActivity activity = MainActivityTest.start();
        heard();
        return activity;
    }

    static void signIn() {
        MainActivity.gamePlayLogin(0);
        Ui.settle();
    }

    static File avatar(Context context) {
        return new File(context.getFilesDir(), "selfGoogleImg.png");
    }

    static GameServer.Account serverAccount(Context context) {
        // The server account is found by the "uniqueIdentifier" in the "sfs" preferences. If that
        // id is absent, null is passed as the id.
        String id = context.getSharedPreferences("sfs", Context.MODE_PRIVATE).getString("uniqueIdentifier", null);
        return GameServer.get().account(id);
    }

    @Test
    public void playGamesSignInTournamentLoginAndSignOut() throws Exception {
        MainActivity activity = start();
        signIn();
        assertTrue(activity.gamePlayIsAuthenticated);
        assertTrue("avatar downloaded", avatar(activity).exists());
        // Sign-in saves the player's picture to selfGoogleImg.png and reports it with
        // nativeSelfImageLoadedS.
        assertTrue(heard().contains("nativeSelfImageLoadedS()"));

        // Logs into the tournament server, which creates the account under the id
        // "GooglePlay_local_player_1".
        MainActivity.getUserJson(0);
        Ui.settle();
        List<String> heard = heard();
        JSONObject user = new JSONObject(last(heard, "nativeUserJson"));
        assertEquals("Local Player", user.getString("name"));
        assertEquals(GameServer.CURRENT_TOURNAMENT, user.getInt("turnamentId"));
        GameServer.Account account = GameServer.get().account("GooglePlay_local_player_1");
        assertEquals("Local Player", account.name);
        assertEquals(account.id + "", user.getString("id"));
        // the player's picture went to the server with the account
        String picture = Base64.encodeToString(Files.readAllBytes(avatar(activity).toPath()), Base64.DEFAULT);
        // The account holds the picture file as Base64, and the native side hears
        // nativeSelfImageLoaded.
        assertEquals(picture, account.image);
        assertTrue(heard.contains("nativeSelfImageLoaded()"));

        MainActivity.getUserJson(0);
        Ui.settle();
        assertFalse("the server holds it: not sent again", heard().contains("nativeSelfImageLoaded()"));

        // Signing out deletes the picture and sends nativeSelfImageLoadedS and
        // cppGamePlayIsLoggedIn.
        MainActivity.gamePlayLoguot(2);
        Ui.settle();
        heard = heard();
        assertFalse(activity.gamePlayIsAuthenticated);
        assertFalse("avatar deleted", avatar(activity).exists());
        assertTrue(heard.contains("nativeSelfImageLoadedS()"));
        assertTrue(heard.contains("cppGamePlayIsLoggedIn()"));
    }

    @Test
    public void deleteAccount() throws Exception {
        MainActivity activity = start();
        // initTournaments creates the server account, which the deletion below must remove.
        MainActivity.initTournaments();
        Ui.settle();
        assertNotNull(serverAccount(activity));
        String id = activity.getSharedPreferences("sfs", Context.MODE_PRIVATE).getString("uniqueIdentifier", null);

        MainActivity.gamePlayDeleteAccount();
        Ui.settle();
        // Deletion removes the account on the server and the local id, and reports 1 to the native
        // side.
        assertEquals("1", last(heard(), "nativeOnDeleteAccount"));
        assertNull(GameServer.get().account(id));
        assertFalse(activity.getSharedPreferences("sfs", Context.MODE_PRIVATE).contains("uniqueIdentifier"));
    }

    @Test
    public void userJsonWhenNotSignedInStartsTheSignIn() throws Exception {
        MainActivity activity = start();
        // Asking for the user while signed out starts the sign-in first. The user JSON follows
        // once the sign-in is done.
        MainActivity.getUserJson(0);
        Ui.settle();
        assertTrue(activity.gamePlayIsAuthenticated);
        assertNotNull(activity.multiplayerHelper);
        // the signed-in player's account arrives once the sign-in has completed
        assertEquals("Local Player", new JSONObject(last(heard(), "nativeUserJson")).getString("name"));
    }

    @Test
    public void newRatingIsCachedSentAndShown() throws Exception {
        MainActivity activity = start();
        // Arguments are the tournament, the new rating and a win count. The rating reaches the
        // server and is pushed to the native side.
        MainActivity.setNewRating(GameServer.CURRENT_TOURNAMENT, 420, 1);
        Ui.settle();
        assertEquals(420, serverAccount(activity).score);
        assertEquals(1, serverAccount(activity).win);
        assertEquals(420, new JSONObject(last(heard(), "nativeUserJson")).getInt("rating"));

        activity.multiplayerHelper.getUserJson(0);
        Ui.settle();
        // A fresh request returns the cached rating and place 1.
        JSONObject user = new JSONObject(last(heard(), "nativeUserJson"));
        assertEquals(420, user.getInt("rating"));
        assertEquals(1, user.getInt("place"));
    }

    @Test
    public void scoreForAnotherTournamentIsDropped() throws Exception {
        MainActivity activity = start();
        // Tournament 99 is not the current one, so the rating is not sent, not shown and not
        // stored in the TOURNAMENT_PREF_NAME preferences.
        MainActivity.setNewRating(99, 900, 1);
        Ui.settle();
        assertEquals(0, serverAccount(activity).score);
        assertEquals(0, new JSONObject(last(heard(), "nativeUserJson")).getInt("rating"));
        assertFalse(activity.getSharedPreferences("TOURNAMENT_PREF_NAME", Context.MODE_PRIVATE).getAll().containsValue(900));

        activity.multiplayerHelper = null; // a new session, before its first login: no tournament id yet
        MainActivity.setNewRating(0, 300, 1);
        Ui.settle();
        assertEquals(0, new JSONObject(last(heard(), "nativeUserJson")).getInt("rating"));
    }

    @Test
    public void tournamentPages() throws Exception {
        start();
        MainActivity.initTournaments();
        Ui.settle();
        heard();
        // both asked for before the login is through: they wait for it
        MainActivity.getActivity().multiplayerHelper.logout();
        Ui.settle();
        MainActivity.getCurrentTournament(GameServer.CURRENT_TOURNAMENT, 0);
        MainActivity.getLastTournament(GameServer.PAST_TOURNAMENT);
        Ui.settle();
        List<String> heard = heard();
        JSONArray current = new JSONObject(last(heard, "nativeLeaderboardJson")).getJSONArray("result");
        boolean house = false;
        for (int i = 0; i < current.length(); i++) {
            // Places run from 1 in order, and scores never rise down the list.
            JSONObject row = current.getJSONObject(i);
            assertEquals(i + 1, row.getInt("place"));
            if (i > 0) assertTrue(current.getJSONObject(i - 1).getInt("score") >= row.getInt("score"));
            house |= row.getString("name").equals("Ace of Spades") && row.getInt("score") == 310;
        }
        assertTrue(house);
        // The past tournament has 3 rows, and the top one scored 520 in first place.
        JSONArray past = new JSONObject(last(heard, "nativeOnPreviousTournamentJson")).getJSONArray("result");
        assertEquals(3, past.length());
        assertEquals(520, past.getJSONObject(0).getInt("score"));
        assertEquals(1, past.getJSONObject(0).getInt("place"));
    }

    @Test
    public void reconnectLogsInAgainAsARenamedGuest() throws Exception {
        MainActivity activity = start();
        MainActivity.initTournaments();
        activity.multiplayerHelper.getUserJson(0);
        Ui.settle();
        int id = new JSONObject(last(heard(), "nativeUserJson")).getInt("id");

        // After reconnecting, the same account id is logged in under the name "Guest" plus that
        // id.
        activity.multiplayerHelper.logoutAndReconnect();
        Ui.settle();
        assertEquals("Guest" + id, new JSONObject(last(heard(), "nativeUserJson")).getString("name"));
        assertTrue(activity.multiplayerHelper.isLogined());
    }

    @Test
    public void multiplayerAgainstTheServersBot() throws Exception {
        MainActivity activity = start();
        // the player starts the first game
        MainActivity.startMultiplayerGame(0);
        Ui.settle();
        List<String> heard = heard();
        assertEquals("Bot", new JSONObject(last(heard, "nativeOpponentFind")).getString("name").substring(0, 3));
        // An empty argument means this side starts the first game and deals itself.
        assertEquals("", last(heard, "nativeStartMultiplayerGame"));
        MainActivity.systemInitMultiplayerGame("5,17,33");
        MainActivity.systemMultiplayerSendState(1, 0, 2, 3);
        Ui.settle();
        // The opponent sends the same state back, so the native side hears the three values again.
        assertTrue("the bot's answer", heard().contains("nativeSetMultiplayerState(5,17,33)"));
        MainActivity.systemMultiplayerLeaveGame();
        Ui.settle();
        assertEquals(MultiplayerHelper.STATE_INIT, activity.multiplayerHelper.currentState);
        // The room just closed logged 4 messages, the first ending with the state this side sent.
        List<String> messages = GameServer.get().closedRooms.get(GameServer.get().closedRooms.size() - 1).messages;
        assertTrue(messages.toString(), messages.get(0).endsWith(": 5,17,33"));
        assertEquals(4, messages.size());

        // the bot starts the second: its deck starts this side's game
        MainActivity.startMultiplayerGame(0);
        Ui.settle();
        heard = heard();
        assertNotNull(last(heard, "nativeOpponentFind"));
        // In the second game the opponent starts, so its deck arrives as a JSON array and starts
        // this side's game.
        assertTrue(last(heard, "nativeStartMultiplayerGame").startsWith("["));
        assertEquals(MultiplayerHelper.STATE_PLAYING, activity.multiplayerHelper.currentState);

        // a pause of more than 30 s ends it
        GameJoinTest.controller.pause();
        // Exactly one timer task is pending for MainActivity. Running it at once stands for the
        // pause of more than 30 seconds.
        assertEquals(1, Ui.runTimerTasks(MainActivity.class));
        // The native side is told state 2, and the helper goes back to STATE_INIT.
        assertEquals("2", last(heard(), "nativeSetMultiplayerGameState"));
        assertEquals(MultiplayerHelper.STATE_INIT, activity.multiplayerHelper.currentState);
    }

    @Test
    public void waitDialogs() {
        MainActivity activity = MainActivityTest.start();
        // The wait dialog appears only after the posted work runs, hence the Ui.run before reading
        // it.
        activity.startWaiting();
        Ui.run(100);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        activity.stopWaiting();
        assertFalse(wait.isShowing());

        activity.startWaiting2();
        Ui.run(100);
        Dialog lock = ShadowDialog.getLatestDialog();
        // stopWaiting(false) leaves the lock dialog from startWaiting2 showing; only
        // stopWaiting(true) closes it.
        activity.stopWaiting(false);
        assertTrue("the lock stays", lock.isShowing());
        activity.stopWaiting(true);
        assertFalse(lock.isShowing());
    }
}
