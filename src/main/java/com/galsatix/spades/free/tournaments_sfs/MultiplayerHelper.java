/*
 * Connects the native game to a tournament server session held in TournamentZone, and receives
 * that zone's connection, login, tournament and room callbacks. Connection and login progress is
 * tracked in state. Operations requested before login are queued as FuncType entries in callFunc;
 * doLogin is triggered, and onLogin replays the queue in order. Server replies are turned into
 * JSON and handed to MainActivity's native methods, mostly on the GL thread. In a match,
 * onStartGame decides which side holds isServer, moves are exchanged as raw bytes through sendData
 * and onData, and an idle timer pings the server every five seconds.
 */
package com.galsatix.spades.free.tournaments_sfs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.galsatix.spades.free.MainActivity;
import com.galsatix.spades.free.tournaments_sfs.models.Account;
import com.galsatix.spades.free.tournaments_sfs.models.AccountPreview;
import com.galsatix.spades.free.tournaments_sfs.models.TournamentPage;
import com.galsatix.spades.free.tournaments_sfs.models.UserSimple;
import com.galsatix.spades.free.tournaments_sfs.utils.CustomException;
import com.galsatix.spades.free.tournaments_sfs.utils.ImageChangedListener;
import com.galsatix.spades.free.tournaments_sfs.utils.ImageDownloadListener;
import com.galsatix.spades.free.tournaments_sfs.utils.Utils;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import sfs2x.client.entities.Room;


/**
 * The constructor registers one instance as the zone's connection, login, tournament and room
 * listener. updateImage also calls onChangedImage directly.
 */
public class MultiplayerHelper implements TournamentZone.ConnectionListener, TournamentZone.LoginListener,
        TournamentZone.TournamentListener, TournamentZone.RoomListener, ImageChangedListener, ImageDownloadListener {

    public static final String TAG = "cocos_mp";

    private MainActivity context;


	/**
	 * Key in the default SharedPreferences. An empty value means no id, because doLogin turns an
	 * empty string into null.
	 */
	private static final String prefFacebookId = "prefFacebookId2";

	/**
	 * Match phase codes kept in currentState and passed to nativeSetMultiplayerGameState.
	 * STATE_INIT means no match is running, and startMultiplayerGame refuses to join a room unless
	 * currentState holds it.
	 */
	public static byte STATE_PLAYING = 0x0;
	public static byte STATE_WON = 0x1;
	public static byte STATE_GAMEOVER = 0x2;
	public static byte STATE_MAP_SELECT = 0x3;
	public static byte STATE_MAP_CONFIRM = 0x4;
	public static byte STATE_INIT = -1;
	/**
	 * Assigned just before breakConnection. The doLeaveRoom call inside breakConnection then sets
	 * currentState back to STATE_INIT.
	 */
	public static byte BREAK_CONNECTION = 7;


    /**
     * Match phase, written both from server callbacks and from GL-thread runnables. onLeaveRoom
     * reads it inside a GL runnable, so it sees the value current when that runnable runs.
     */
    public byte currentState;

    /**
     * handleMessage polls this every 100 ms and does not proceed while it is true.
     */
    private boolean isProcessing;
    private byte level;

    /**
     * Message held for handleMessageOnResume, which handles it once and then sets it back to null.
     */
    private byte[] deferredHandleMessageData;


	/**
	 * Connection and login progress. doLogin moves Unknown to ConnectWaiting, onConnect moves it
	 * to Connected, and doLogin then moves it to LoginWaiting. onLogin ends in Logined,
	 * IncorectVersion or back at Connected. onDisconnect resets it to Unknown and onLogout resets
	 * it to Connected.
	 */
	private State state = State.Unknown;

    /**
     * Non-null while inside a room. startMultiplayerGame will not join while it is set.
     * onDisconnect, onLogout and onLeaveRoom for this user clear it.
     */
    private Room curRoom;
    /**
     * Set in onStartGame to whichever of the two users is not this account. saveOpponentImage
     * reads its image preview.
     */
    private UserSimple opponentUser;
    /**
     * Null until the first successful onAccount. onStartGame, updateImage and the rename branch of
     * doLogin dereference it.
     */
    private Account account;
    /**
     * Own avatar file in the app's files directory. doLogin copies a cached image here, and
     * updateImage uploads it and may shrink it.
     */
    static final String mpImageFileName = "selfGoogleImg.png";

    /**
     * Static, so every instance shares one zone, and each new MultiplayerHelper replaces it.
     */
    public static TournamentZone tournamentZone;


    /**
     * True on the side whose account id matches the first user sent to onStartGame. That side
     * starts through initMap, and the other side treats its first incoming message as the map.
     */
    public boolean isServer = false;


    /**
     * No connection is opened here. The first doLogin connects lazily.
     */
    public MultiplayerHelper(MainActivity context) {
        this.context = context;
		this.currentState = STATE_INIT;
        isProcessing = false;
        level = -1;

        tournamentZone = new TournamentZone();
        tournamentZone.init(this);
        tournamentZone.setLoginListener(this);
        tournamentZone.setTournamentListener(this);
        tournamentZone.setRoomListener(this);
    }

    public void onDestroy() {
        if (tournamentZone != null)
            tournamentZone.destroy();
    }

    /**
     * Returns the login id stored in the "sfs" preferences. On first use it makes a random UUID,
     * saves it with apply and returns it at once. deleteSavedUniqueIdentifier removes it after an
     * account deletion, so the next login sends a fresh id.
     */
    private String getSavedUniqueIdentifier() {
        final String KEY_IDENTIFIER = "uniqueIdentifier";
        String uniqueIdentifier = null;
        SharedPreferences prefs = context.getSharedPreferences("sfs", Context.MODE_PRIVATE);

        if  (prefs.contains(KEY_IDENTIFIER)) {
            uniqueIdentifier = prefs.getString(KEY_IDENTIFIER, "");
        } else {
            uniqueIdentifier = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_IDENTIFIER, uniqueIdentifier).apply();
        }

        return uniqueIdentifier;
    }

    /**
     * Takes the activity as a parameter because onDeleteAccount passes the one from
     * MainActivity.getActivity.
     */
    private void deleteSavedUniqueIdentifier(Context context) {
        context.getSharedPreferences("sfs", Context.MODE_PRIVATE).edit().remove("uniqueIdentifier").apply();
    }

	/**
	 * Returns the match phase in currentState, not the connection State.
	 */
	public int getState() {
		return currentState;
	}

    /**
     * Sends the string's bytes in the platform default charset. STATE_MAP_SELECT is set so that
     * onLeaveRoom reports a win if the room is left during map selection.
     */
    public void sendMap(String map) {
        Log.i(TAG, "sendMap, size=" + map.length() + ", str=" + map);
        currentState = STATE_MAP_SELECT;
        tournamentZone.sendData(map.getBytes());
    }

    /**
     * Packs the four values into four bytes in this order, keeping only the low 8 bits of each.
     * For example, a level of 300 arrives as 44, since 300 - 256 = 44. The peer receives the bytes
     * as text in handleMessage.
     */
    public void sendState(int vrState, int num, int mapNum, int level) {
        Log.i(TAG, "sendState, cmd=" + vrState + ", player=" + num + ", v1=" + mapNum + ", v2=" + level);
        byte[] data = {
                (byte)vrState,
                (byte)num,
                (byte)mapNum,
                (byte)level
        };
        tournamentZone.sendData(data);
    }

    /**
     * Used on the isServer side from onStartGame. It starts the native game with an empty string,
     * while the other side starts from the map text it receives in handleMessage.
     */
    public void initMap() {
        Log.i(TAG, "initMap, id=" + tournamentZone.getTournamentId());
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                    context.stopWaiting(true);
                    startIdleTimer();
                    MainActivity.nativeStartMultiplayerGame("");
            }
        });
    }

    public void readMap(DataInputStream stream) throws Exception {
        Log.i(TAG, "readMap");
    }

    /**
     * Only Logined counts; LoginWaiting and Connected do not.
     */
    public boolean isLogined() {
        Log.i(TAG, "isLogined=" + state);
        return state == State.Logined;
    }

    /**
     * Clears the queue so nothing stale replays at the next login. The state change itself happens
     * later in onLogout.
     */
    public void logout() {
        tournamentZone.logout();
        synchronized (callFunc) {
            callFunc.clear();
        }
    }

    /**
     * Leaves exactly one Reconnect entry queued. If connected, the logout leads to onLogout, which
     * sees that single entry, swaps it for GetAccaunt and calls doLogin(true). If not connected,
     * doLogin(true) only starts connecting: onConnect then logs in through doLogin(), and
     * onLogin's Reconnect branch clears the image and fetches the account.
     */
    public void logoutAndReconnect() {
        synchronized (callFunc) {
            callFunc.clear();
            callFunc.add(FuncType.Reconnect);
        }

        if (tournamentZone.isConnected())
            tournamentZone.logout();
        else
            doLogin(true);
    }

	public void doLogin() {
		doLogin(false);
	}

    /**
     * Returns an empty string when no id was stored.
     */
    public String getFacebookId() {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(prefFacebookId, "");
    }


    /**
     * Stores an empty string instead of removing the key. doLogin treats both cases as no id.
     */
    public void removeFacebookId() {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(prefFacebookId, "").apply();
    }

	/**
	 * Safe to call repeatedly: it acts only in Unknown or Connected. In ConnectWaiting,
	 * LoginWaiting or Logined it does nothing, which is why callers just add their request to
	 * callFunc. In IncorectVersion it only asks the native side to show the update prompt.
	 */
	public void doLogin(boolean rename) {
		Log.i(TAG, "doLogin, state=" + state);
        if (state == State.IncorectVersion) {
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeMultiplayerNeedsUpdate();
                }
            });
        }
		// When a connection must be opened, the login finishes in onConnect, which calls doLogin
		// again once state is Connected.
		if (state == State.Unknown) {
            if (tournamentZone.isConnected())
                state = State.Connected;
            else {
                tournamentZone.connect();
                state = State.ConnectWaiting;
            }
		}

        Log.i(TAG, "doLogin, state2=" + state);
        // Picks the login identity. The stored prefFacebookId is tried first, then the signed-in
        // context.gamePlayPlayer, then a rename to a guest name, then the bot name. With none of
        // these, fbId and name stay null.
        if (state == State.Connected) {

            String id = getSavedUniqueIdentifier();
            String fbId = getFacebookId();
            String name = null;

            if (fbId != null && fbId.isEmpty())
                fbId = null;

            // Copies a cached image to mpImageFileName only when no own image exists yet, so an
            // existing avatar is not overwritten. updateImage later uploads it.
            if (fbId != null) {
                String fileName = "fbImage_" + fbId + ".png";

                File fileFb = new File(context.getApplicationContext().getFilesDir(), fileName);
                File fileMp = new File(context.getApplicationContext().getFilesDir(), mpImageFileName);

                Log.i(TAG, "fileFb.exists()=" + fileFb.exists() + ", fileMp.exists()=" + fileMp.exists());
                if (fileFb.exists() && !fileMp.exists()) {
                    try {
                        Utils.copy(fileFb, fileMp);
                    } catch (Exception e) {
                        Log.e(TAG, "Utils.copy", e);
                    }
                }

            } else if (context.gamePlayIsAuthenticated && context.gamePlayPlayer != null) {
                // Sends the player's id with a fixed prefix as the second id, and the player's
                // display name as the name.
                fbId = "GooglePlay_" + context.gamePlayPlayer.getPlayerId();
                name = context.gamePlayPlayer.getDisplayName();

                File fileMp = new File(context.getApplicationContext().getFilesDir(), mpImageFileName);
                File fileFb = new File(context.getApplicationContext().getFilesDir(), mpImageFileName);

                Log.i(TAG, "fileFb.exists()=" + fileFb.exists() + ", fileMp.exists()=" + fileMp.exists());
                if (fileFb.exists() && !fileMp.exists()) {
                    try {
                        Utils.copy(fileFb, fileMp);
                    } catch (Exception e) {
                        Log.e(TAG, "Utils.copy", e);
                    }
                }

            }
            else if (rename) {
                // Needs account to be non-null. For example, account id 42 gives the name
                // "Guest42". ClearImage is queued so that onLogin clears the old server image
                // after the rename.
                name = "Guest" + account.id;
                synchronized (callFunc) {
                    callFunc.add(FuncType.ClearImage);
                }
            }
            else if (MainActivity.isBot())
                name = "FastMaster531";

            Log.i(TAG, "nonSingUpLogin, id = " + id + ", fbId=" + fbId + ", rename=" + rename + ", fbName=" + name);
            // The id, fbId and name may each be null. The reply arrives in onLogin.
            tournamentZone.nonSingUpLogin(id, fbId, name);
            state = State.LoginWaiting;
        }
	}

    /**
     * Remembers the league in lastLeague. When not logged in, it logs in and queues joinRoom for
     * onLogin. It does nothing while a match phase or room is active. Without an account it queues
     * GetAccaunt and joinRoom, and these run only at the next onLogin.
     */
    public void startMultiplayerGame(final int challenges) {
        Log.i(TAG, "startMultiplayerGame: " + challenges + ", state=" + state);
        lastLeague = challenges;

        if (state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.joinRoom);
            }
            return;
        }
        if (currentState != STATE_INIT || curRoom != null) {
            Log.e(TAG, "return!!!, currentState=" + currentState + ", curRoom=" + curRoom);
            return;
        }
        if (account == null) {
            Log.e(TAG, "return!!!, account == null");
            synchronized (callFunc) {
                callFunc.add(FuncType.GetAccaunt);
                callFunc.add(FuncType.joinRoom);
            }
            return;
        }
        currentState = STATE_INIT;
        tournamentZone.joinRoom();
    }

    /**
     * Same value as getState, with a log line.
     */
    public int getMultiplayerState() {
		Log.i(TAG, "getMultiplayerState");
        return currentState;
    }

    /**
     * Caches the result locally before sending it, so the score survives a failed send or a
     * missing login; onScoreSet clears the cache on success. gameId is the given tournament if
     * positive, otherwise the zone's current id, or 0 without an account. For example, tournament
     * 0 with zone id 17 and an account gives 17.
     */
    public void setNewRating(int tournament, int score, int win, int loss, int evTime1, int evTime2, int evTime3) {
        Log.i(TAG, "setNewRating: " + tournament + ", score: " + score);

        if (account != null)
            account.rating = score;

        Log.i(TAG, "state: " + state);

        int tournamentId = 0;
        if (account != null)
            tournamentId = tournamentZone.getTournamentId();

        int gameId = tournament > 0 ? tournament : tournamentId;

        Utils.setCache(context, score, win, loss, gameId, evTime1, evTime2, evTime3);

        // Queued SendScore entries are replayed from the cache in onLogin, and only when the
        // cached tournament id equals the zone's tournamentId.
        if (state == State.Logined) {
            Log.i(TAG, "1");
            tournamentZone.sendScore(score, win, loss, evTime1, evTime2, evTime3);
        }
        else {
            Log.i(TAG, "2");
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.SendScore);
            }
        }


    }


    /**
     * currentState is reset right after requesting the leave. When onLeaveRoom arrives after this
     * assignment, it takes its STATE_INIT early return and reports no win.
     */
    public void doLeaveRoom() {
        Log.i(TAG, "doLeaveRoom");
        context.stopWaiting(true);
        tournamentZone.leaveRoom();
        currentState = STATE_INIT;
        stopIdleTimer();
        Log.i(TAG, "doLeaveRoom end");
    }

    /**
     * The id is only logged. The call always fetches this user's account, and the reply goes to
     * native code as JSON through onAccount.
     */
    public void getUserJson(int id) {
        Log.i(TAG, "getUserJson: " + id + ", state=" + state);
        if (state == State.Logined) {
            tournamentZone.getAccount();
        }
        else {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.GetAccaunt);
            }
        }
    }

    /**
     * dir and first are only logged. The page arrives in onCurrentTournamentPage.
     */
    public void getCurrentTournament(int dir, int first) {
        if (state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.getCurrentTournamentPage);
            }
            return;
        }
        Log.i(TAG, "getCurrentTournament: dir=" + dir + ", place=" + first);
        tournamentZone.getCurrentTournamentPage();
    }

    /**
     * Keeps the requested id for replay in onLogin, because callFunc holds only FuncType values
     * and no arguments.
     */
    private int lastTurnId = 0;
    public void getLastTournament(int id) {
        if (state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                lastTurnId = id;
                callFunc.add(FuncType.getLastTournament);
            }
            return;
        }
        Log.i(TAG, "getLastTournament");
        tournamentZone.getLastTournament(id);
    }








	enum State {
		Unknown,
		Connected,
        ConnectWaiting,
		Logined,
        LoginWaiting,
        IncorectVersion
	};

    /**
     * Operations that can wait for login. onLogin handles them in insertion order, and entries
     * with no branch there are dropped when the queue is cleared.
     */
    enum FuncType {
        GetAccaunt,
        joinRoom,
        getCurrentTournamentPage,
        getLastTournament,
        getReward,
        SendScore,
        MagicSendScore,
        MagicGet,
        Reconnect,
        ClearImage,
        DeleteAccount
    };

    /**
     * The synchronized wrapper locks on itself, so the synchronized(callFunc) blocks share its
     * lock. That makes iteration and check-then-act sequences atomic. Duplicates are allowed, so
     * two requests made before login are replayed twice.
     */
    private List<FuncType> callFunc = Collections.synchronizedList(new ArrayList<FuncType>());


    /**
     * Written by startMultiplayerGame.
     */
    private int lastLeague = -1;

    private String logEx(String s, CustomException ex) {
        return logEx(s, ex, false);
    }
    /**
     * Returns ex.toString(context), or the text "null" when there is no exception. It is used for
     * log lines.
     */
    private String logEx(String s, CustomException ex, boolean just_text) {

        if (ex != null)
            if (!just_text) {
                Map<String, String> events = new HashMap<String, String>();
                events.put("func", s);
                events.put("ex", ex.toString(context));
            }
        return ex != null ? ex.toString(context) : "null";
    }

    /**
     * Must run with account set, as it does from onAccount. The Base64 text is limited to 64000
     * characters; a larger image is shrunk once per call to 90% of each side. For example,
     * 1000x800 becomes 900x720, then the image is rewritten as PNG and encoded again.
     */
    private void updateImage() {
        // Only upload the saved image when the account has none
        if (account.imagePreview == null || account.imagePreview.isEmpty()) {

            File file = new File(context.getApplicationContext().getFilesDir(), mpImageFileName);
            Log.i(TAG, "updateImage: fileMp.exists(): " + file.exists());
            if (file.exists()) {

                String image = null;

                try {
                    FileInputStream fis = new FileInputStream(file);
                    // Reads the whole file into a buffer sized from its length, in a single read.
                    byte[] buff = new byte[(int) file.length()];
                    fis.read(buff);
                    fis.close();

                    Log.i(TAG, "file.length=" + buff.length);

                    // DEFAULT encoding adds line breaks, and the text is about 4/3 of the byte
                    // count. A 48000-byte file therefore encodes to 64000 characters plus line
                    // breaks and gets scaled.
                    image = android.util.Base64.encodeToString(buff, android.util.Base64.DEFAULT);
                    Log.i(TAG, "updateImage, image=" + image.length());

                    // 64 kb
                    if (image.length() > 64000) {

                        // Scale image
                        file.delete();
                        // Decodes from the original bytes still held in buff, because the file
                        // itself was already deleted.
                        android.graphics.Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);

                        int newWidth = (int) (bm.getWidth() * 0.90f), newHeight = (int) (bm.getHeight() * 0.90f);
                        Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
                        Log.i(TAG, "bm.getWidth()=" + bm.getWidth() + ", bm.getHeight()=" + bm.getHeight());

                        // openFileOutput writes into the same files directory, so scaledFile below
                        // reads the PNG just written.
                        FileOutputStream out = context.openFileOutput(mpImageFileName, Context.MODE_PRIVATE);
                        // PNG is lossless, so Bitmap.compress ignores the quality value here.
                        scaled.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.close();

                        File scaledFile = new File(context.getApplicationContext().getFilesDir(), mpImageFileName);

                        fis = new FileInputStream(scaledFile);
                        buff = new byte[(int) scaledFile.length()];
                        fis.read(buff);
                        fis.close();

                        image = android.util.Base64.encodeToString(buff, android.util.Base64.DEFAULT);
                        Log.i(TAG, "updateImage, image2=" + image.length());

                    }

                } catch (Exception e) {
                    Log.e(TAG, "updateImage", e);
                }

                Log.i(TAG, "image != null: " + (image != null));
                if (image != null) {

                    if (account.imagePreview == null || account.imagePreview.isEmpty() || !image.equals(account.imagePreview)) {

                        Log.i(TAG, "tournamentZone.setImage");
                        // After the upload request, the native side is told to reload the own
                        // image.
                        tournamentZone.setImage(image);
                        onChangedImage();
                    }
                }
            }
        }
    }

    /**
     * Requires opponentUser to be set. The Base64 preview is turned back into a bitmap and saved
     * as a PNG under a fixed name. The method returns without writing when the preview is empty or
     * the bytes do not decode. onJoinRoom deletes the previous file.
     */
    private void saveOpponentImage() {
        try {
            Log.i(TAG, "saveOpponentImage");

            if (opponentUser.imagePreview == null || opponentUser.imagePreview.isEmpty())
                return;

            byte[] data = Base64.decode(opponentUser.imagePreview, Base64.DEFAULT);
            Log.i(TAG, "data: " + data.length);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

            Log.i(TAG, "bmp: " + bmp);

            if (bmp == null)
                return;


            FileOutputStream out = context.openFileOutput("opponentGoogleImg.png", Context.MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();


        } catch (Exception e) {
            Log.e(TAG, "saveOpponentImage", e);
        }
    }

    /**
     * Runs the native notification on the GL thread, as the other native calls here mostly do.
     */
    @Override
    public void onChangedImage() {
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.nativeSelfImageLoaded();
            }
        });
    }


    /**
     * A failed download leaves the native side unnotified.
     */
    @Override
    public void onCompleted(boolean success) {
        Log.i(TAG, "downloadImage.onCompleted: " + success);
        if (success) {
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeSelfImageLoaded();
                }
            });
        }
    }

    /**
     * Second half of doLogin. With state now Connected, the call goes on to send the login.
     */
    @Override
    public void onConnect() {
        Log.i(TAG, "onConnect");
        state = State.Connected;
        doLogin();
    }

    /**
     * Resets state so the next doLogin reconnects, and tells the native game it is over. The
     * activity comes from MainActivity.getActivity and may be null. callFunc is not cleared, so
     * pending requests still replay after the next successful login.
     */
    @Override
    public void onDisconnect(CustomException ex) {
        state = State.Unknown;
        Log.i(TAG, "onDisconnect: " + logEx("onDisconnect", ex, true));

        Log.i(TAG, "nativeSetMultiplayerGameState1 STATE_GAMEOVER");
        MainActivity app = MainActivity.getActivity();
        if (app != null) {
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeSetMultiplayerGameState(STATE_GAMEOVER);
                }
            });
        }

        curRoom = null;
        context.stopWaiting(true);
        stopIdleTimer();
    }

    /**
     * On success, every queued entry runs in order and the queue is then cleared. Code 2 sets
     * IncorectVersion, after which doLogin only repeats the update prompt. Any other error returns
     * to Connected, so the next doLogin retries the login on the same connection.
     */
    @Override
    public void onLogin(CustomException ex) {
        Log.i(TAG, "onLogin: " + logEx("onLogin", ex));
        if (ex == null) {
            state = State.Logined;

            synchronized (callFunc) {
                Log.i(TAG, "onLogin, size: " + callFunc.size());
                for (FuncType type : callFunc) {
                    Log.i(TAG, "call: " + type);
                    if (type == FuncType.GetAccaunt)
                        tournamentZone.getAccount();
                    else if (type == FuncType.joinRoom) {
                        // Joining needs the account. Without it, the account is requested, the
                        // queue is reduced to one joinRoom, and the method returns early, skipping
                        // later entries. onAccount then sees exactly that one entry and joins.
                        if (account != null)
                            tournamentZone.joinRoom();
                        else {
                            synchronized (callFunc) {
                                tournamentZone.getAccount();
                                callFunc.clear();
                                callFunc.add(FuncType.joinRoom);
                                return;
                            }
                        }
                    } else if (type == FuncType.getCurrentTournamentPage) {
                        int place = 0;
                        if (account != null)
                            place = account.place;
                        tournamentZone.getCurrentTournamentPage();
                    }
                    else if (type == FuncType.getLastTournament)
                        tournamentZone.getLastTournament(lastTurnId);
                    else if (type == FuncType.DeleteAccount) {
                        tournamentZone.deleteAccount();
                    }
                    else if (type == FuncType.getReward) {
                        tournamentZone.getReward();
                    }
                    else if (type == FuncType.SendScore) {
                        // The score is resent only when the cache belongs to the current
                        // tournament. Otherwise the entry is dropped and the cache is left as it
                        // is.
                        int savedTournamentId = Utils.getCacheTournamentID(context);
                        if (tournamentZone.tournamentId == savedTournamentId) {
                            Log.d(TAG, "Cache is not empty");
                            int rating = Utils.getCache(context);
                            if (account != null)
                                account.rating = rating;
                            int cacheWin = Utils.getCacheWin(context);
                            int cacheLoss = Utils.getCacheLoss(context);
                            tournamentZone.sendScore(rating, cacheWin, cacheLoss,
                                    Utils.getCacheEvTime1(context), Utils.getCacheEvTime2(context),
                                    Utils.getCacheEvTime3(context));
                        }
                    }
                    else if (type == FuncType.ClearImage) {
                        // An empty string clears the image on the server.
                        tournamentZone.setImage("");
                    }
                    else if (type == FuncType.Reconnect) {
                        // Reconnect clears the image and fetches the account.
                        tournamentZone.setImage("");
                        tournamentZone.getAccount();
                    }
                }
                callFunc.clear();
            }
        }
        else if (ex.code == 2) {
            state = State.IncorectVersion;
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeMultiplayerNeedsUpdate();
                }
            });

        }
        else
            state = State.Connected;

    }

    @Override
    public void onLogout() {
        Log.i(TAG, "onLogout");
        // Logout keeps the connection, so only the login state goes back.
        state = State.Connected;
        curRoom = null;
        synchronized (callFunc) {
            // Only the single Reconnect entry from logoutAndReconnect triggers a relogin here.
            // That relogin uses a rename and has GetAccaunt queued instead.
            if (callFunc.size() == 1 && callFunc.get(0) == FuncType.Reconnect) {
                callFunc.clear();
                callFunc.add(FuncType.GetAccaunt);
                doLogin(true);
                return;
            }
        }
        context.stopWaiting(true);
        stopIdleTimer();

    }

    /**
     * Errors are only logged. Cache handling: a cache from another tournament is discarded, while
     * one from the current tournament replaces the server rating and is resent. The account JSON
     * then goes to native code, the own image is uploaded if missing, and a lone pending joinRoom
     * is carried out.
     */
    @Override
    public void onAccount(ISFSObject accountObj, CustomException ex) {
        Log.i(TAG, "onAccount: " + logEx("onAccount", ex));
        if (ex == null) {

            account = Account.getAccountFromSFSObject(accountObj);

            boolean result = Utils.checkCache(context);
            Log.i(TAG, "onAccount: checkCache=" + result);
            if (result)
            {
                int savedTournamentId = Utils.getCacheTournamentID(context);

                if (tournamentZone.tournamentId != savedTournamentId) {
                    Log.d(TAG, "Cache from previous tournament");
                    Utils.clearCache(context);
                } else {
                    Log.d(TAG, "Cache is not empty");
                    account.rating = Utils.getCache(context);
                    int cacheWin = Utils.getCacheWin(context);
                    int cacheLoss = Utils.getCacheLoss(context);

                    tournamentZone.sendScore(account.rating, cacheWin, cacheLoss,
                            Utils.getCacheEvTime1(context), Utils.getCacheEvTime2(context),
                            Utils.getCacheEvTime3(context));
                }
            }

            final String json = account.toJson();
            Log.i(TAG, "account: " + json);

            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeUserJson(json);
                    context.stopWaiting(true);
                }
            });

            updateImage();

            // A positive reward is only logged.
            if (account.reward > 0) {
                Log.i(TAG, "account.reward > 0");
            }

            Log.i(TAG, "callFunc.size=" + callFunc.size());
            synchronized (callFunc) {
                // Completes the path from onLogin, which left joinRoom as the only entry when the
                // account was missing.
                if (callFunc.size() == 1 && callFunc.get(0) == FuncType.joinRoom) {
                    callFunc.clear();
                    tournamentZone.joinRoom();
                }
            }
        }
    }

    /**
     * Runs startIdleTimer, setScreenTimeoutOff and nativeStartMultiplayerGame in one GL runnable,
     * using the opponent preview as JSON.
     */
    @Override
    public void onStartGame2(ISFSObject accountObj, CustomException ex) {
        Log.i(TAG, "onStartGame2: " + logEx("onAccount", ex));
        if (ex == null) {
            final String json = AccountPreview.getAccountPreviewFromSFSObject(accountObj).toJson();
            Log.i(TAG, "onStartGame2, account: " + json);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    startIdleTimer();
                    context.setScreenTimeoutOff(true);
                    MainActivity.nativeStartMultiplayerGame(json);
                }
            });
        }
    }

    /**
     * Success clears the cache. Code 1060 also clears it and queues an account fetch. While
     * already logged in, doLogin does nothing, so that entry waits for the next onLogin.
     */
    @Override
    public void onScoreSet(CustomException ex) {
        Log.i(TAG, "onScoreSet: " + logEx("onScoreSet", ex));
        if (ex == null) {
            Utils.clearCache(context);
        }
        else if (ex.code == 1060) {
            Utils.clearCache(context);
            synchronized (callFunc) {
                callFunc.add(FuncType.GetAccaunt);
            }
            doLogin();
        }

    }

    @Override
    public void onReward(int code, int reward, CustomException ex) {
        Log.i(TAG, "onReward: " + logEx("onReward", ex));
    }

    /**
     * Skips a null page. The page is sorted before it is turned into JSON for the leaderboard.
     */
    @Override
    public void onCurrentTournamentPage(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onCurrentTournamentPage: " + logEx("onCurrentTournamentPage", ex));
        if (ex == null && object != null) {
            TournamentPage page = TournamentPage.tournamentPageFromSFSObj(object);

            page.sort();
            final String json = page.toJson();

            Log.i(TAG, "page: " + page);
            Log.i(TAG, "onCurrentTournamentPage: " + json);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeLeaderboardJson(json);
                }
            });
        }
    }

    @Override
    public void onTournamentHistoryPage(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onTournamentHistoryPage: " + logEx("onTournamentHistoryPage", ex));
        if (ex == null) {
            final String json = TournamentPage.tournamentPageFromSFSObj(object).toJson();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeOnPreviousTournamentJson(json);
                }
            });
        }
    }

    /**
     * Deletes any opponent image left from an earlier match, so saveOpponentImage starts fresh.
     */
    @Override
    public void onJoinRoom(Room curRoom, CustomException ex) {
        Log.i(TAG, "onJoinRoom: " + logEx("onJoinRoom", ex));
        if (ex == null) {
            this.curRoom = curRoom;
            Log.i(TAG, "curRoom: " + curRoom.getName() + ", " + curRoom.getUserCount());

            File file = new File(context.getApplicationContext().getFilesDir(), "opponentGoogleImg.png");
            if (file.exists())
                file.delete();

        }
    }

    /**
     * Always stops the ping timer and the waiting state. With no match in progress it returns
     * early. Otherwise it restores the screen timeout and, on the GL thread, reports a win if the
     * match was playing or selecting a map, then resets to STATE_INIT.
     */
    @Override
    public void onLeaveRoom(boolean isMe) {
        Log.i(TAG, "onLeaveRoom, isMe=" + isMe + ", currentState=" + currentState);

        if (isMe)
            curRoom = null;
        stopIdleTimer();

        context.stopWaiting(true);

        if (currentState == STATE_INIT) {
            Log.i(TAG, "onLeaveRoom return");
            return;
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.setScreenTimeoutOff(false);
            }
        });


        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (currentState == STATE_PLAYING || currentState == STATE_MAP_SELECT) {
                    Log.i(TAG, "nativeSetMultiplayerGameState STATE_WON");
                    MainActivity.nativeSetMultiplayerGameState(STATE_WON);
                }

                currentState =STATE_INIT;

            }
        });

    }



    // 1. Получить от сервера 2 юзеров (1 я) (1 я опонент)
    // 2. Initiator создаем карту и отправляем 1 игроку (который с Id)
    // Установить состояние, в котором ожидаем карту.
    @Override
    public void onStartGame(SFSArray users) {
        // Index 0 is the isServer side and index 1 the client. Each is compared with this
        // account's id. nativeOpponentFind is called on the callback's thread, not through
        // runOnGLThread. A missing account or malformed array throws, and the catch leaves the
        // room.
        Log.i(TAG, "onStartGame");
        MainActivity act = MainActivity.getActivity();
        if (act != null) {
            act.stopWaiting();
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.setScreenTimeoutOff(true);
                }
            });
        }

        try {
            // Reset so that, on the client side, handleMessage treats the next incoming message as
            // the map.
            currentState = STATE_INIT;
            SFSObject serverUserObj = (SFSObject) users.getSFSObject(0);
            SFSObject clientUserObj = (SFSObject) users.getSFSObject(1);

            UserSimple clientUser = UserSimple.getUserSimpleFromSFSObject(clientUserObj);
            UserSimple serverUser = UserSimple.getUserSimpleFromSFSObject(serverUserObj);

            Log.i(TAG, "clientUser: " + clientUser);
            Log.i(TAG, "serverUser: " + serverUser);


            if (serverUser.id == account.id) {
                Log.i(TAG, "isServer = true");
                isServer = true;
                opponentUser = clientUser;
                final String json = clientUser.toJson();
                MainActivity.nativeOpponentFind(json);
                saveOpponentImage();
                initMap();
            }
            else if (clientUser.id == account.id) {
                Log.i(TAG, "isServer = false");
                isServer = false;
                opponentUser = serverUser;
                final String json = serverUser.toJson();
                MainActivity.nativeOpponentFind(json);
                saveOpponentImage();
            }
            else {
                Log.e(TAG, "Unknown user: " + account.id);
            }

        }
        catch (Exception e) {
            Log.e(TAG, "onStartGame", e);
            currentState = BREAK_CONNECTION;
            breakConnection(); // Disconnect player
        }
    }

    /**
     * Runs the handler on the GL thread and logs its exceptions, so they do not reach the caller.
     */
    @Override
    public void onData(final byte[] data) {
        Log.i(TAG, "onData, len=" + data.length);

        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMessage(data);
                } catch (Exception e) {
                    Log.e(MultiplayerHelper.TAG, "onData error", e);
                }
            }
        });
    }


    private void breakConnection() {
        doLeaveRoom();
    }


    /**
     * Does nothing when no message is held. The held field is read again after handling, and
     * cleared at the end of the same runnable.
     */
    public void handleMessageOnResume() {
        if (deferredHandleMessageData != null) {
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleMessage(deferredHandleMessageData);
                        Log.i(TAG, "handleMessage(deferredHandleMessageData); (length=" + deferredHandleMessageData.length + ")  byte[0]=" + deferredHandleMessageData[0]);
                    } catch (Exception e) {
                        Log.e(TAG, "onData error", e);
                    }
                    deferredHandleMessageData = null;
                }
            });
        }
    }


    /**
     * Waits while isProcessing is set; an interrupt is logged and the wait goes on. On the client
     * side, the first message in STATE_INIT is the map text that starts the game. Every other
     * message, and every message on the isServer side, goes to native code as text in the platform
     * default charset.
     */
    public void handleMessage(final byte[] message) throws IOException {
        while (isProcessing) {
            try {
                Log.i(TAG, "processing " + isProcessing);

                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "InterruptedException at the handleMessage", e);
            }
        }
        // Первое сообщение - инициализация карты.

        // Не инициатор:
        // Set Map, and level and start!!!
        if (currentState == STATE_INIT && !isServer) {
            // Set before the runnable runs, so a second message takes the else branch even if the
            // first has not been handled yet.
            currentState = STATE_PLAYING;
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {

                    context.stopWaiting(true);
                    String json = new String(message);

                    startIdleTimer();

                    MainActivity.nativeStartMultiplayerGame(json);
                }
            });
        }
        else {
            // Logs the first byte as the command, then each remaining byte.
            Log.i(TAG, "IncomingState: " + message[0]);
            for (int j = 1; j < message.length; j++) {
                Log.i(TAG, ": " + message[j]);
            }
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    final String json = new String(message);
                    Log.i(MultiplayerHelper.TAG, "nativeSetMultiplayerState:" + json);
                    MainActivity.nativeSetMultiplayerState(json);
                }
            });

        }
    }

	/**
	 * Layout: one byte for currentState, then state as a big-endian int, then aiLevel as an int
	 * only when it is not negative. For example, phase 0, state 3 and aiLevel -1 give 5 bytes: 00
	 * 00 00 00 03. A state of 0 marks this side as won after sending.
	 */
	private void sendGameMessage(int state, int aiLevel ) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);
		try{

			oos.writeByte(currentState);
			oos.writeInt(state);

			if(aiLevel >= 0)
				oos.writeInt(aiLevel);
		} catch (Exception e) {
			Log.e(TAG, "Don't send Message!", e);
			currentState = BREAK_CONNECTION;
			breakConnection();
		}
		Log.i(TAG, "Sending Message !");
		byte[] bytes = baos.toByteArray();
        tournamentZone.sendData(bytes);

		if (state == 0)
			currentState = STATE_WON;
	}

    public boolean isServer() {
        return false;
    }


    /**
     * Only one timer runs at a time, because start cancels the old one first. Pings go out on the
     * Timer's own thread, first after 5000 ms and then every 5000 ms.
     */
    private Timer idleTimer;
    public void startIdleTimer() {
        stopIdleTimer();
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "-ping");
                tournamentZone.ping();
            }
        }, 5*1000, 5*1000);
    }
    public void stopIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    /**
     * When not logged in, the deletion runs from onLogin's DeleteAccount branch after login.
     */
    public void deleteAccount() {
        if (state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.DeleteAccount);
            }
        }
        else {
            tournamentZone.deleteAccount();
        }
    }

    @Override
    public void onDeleteAccount(final CustomException ex) {
        // On success it logs out and drops the saved unique id, so the next login sends a new one.
        // The native side is told whether deletion worked. If there is no activity, only the
        // logout happens.
        Log.i(TAG, "onDeleteAccount " + logEx("onDeleteAccount", ex));
        if (ex == null)
            tournamentZone.logout();

        final MainActivity app = MainActivity.getActivity();
        if (app == null)
            return;

        if (ex == null)
            deleteSavedUniqueIdentifier(app);

        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.nativeOnDeleteAccount(ex == null);
            }
        });
    }
}
