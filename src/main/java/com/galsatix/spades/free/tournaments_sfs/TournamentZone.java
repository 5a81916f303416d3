/*
 * Wraps a SmartFox client for one server zone: init creates the client and registers this object
 * for connection, crypto, login, room and extension events, and connect opens the connection.
 * dispatch routes each incoming event to whichever listener field is set at that moment and skips
 * the callback when that field is null. The connection counts as ready only after the crypto
 * handshake, because the "connection" event starts initCrypto and onConnect fires from
 * "cryptoInit". Each outgoing method sends one request, and replies arrive later as
 * extensionResponse events matched by command name. A lost connection discards the client, so the
 * next connect runs init again.
 */
package com.galsatix.spades.free.tournaments_sfs;

import android.util.Log;

import com.galsatix.spades.free.MainActivity;
import com.galsatix.spades.free.tournaments_sfs.utils.CustomException;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.util.ConfigData;

/**
 * Connection to the SmartFoxServer tournament zone. Sends requests to the server and
 * forwards its responses to the registered listeners.
 */

public class TournamentZone implements IEventListener {
	static final String TAG = "cocos_mTournamentZone";
	private static final boolean useEncryption = true;
	    static final String ZONE_NAME = "SpadesZone";

    /**
     * Command names sent in ExtensionRequests and compared with the cmd argument of
     * extensionResponse events; they must equal the names the server extension uses.
     */
    static final String     CMD_USER_INFO =                   "user_info";
    static final String     CMD_TOURNAMENT_GET =                  "tournament_get2";
    static final String     CMD_TOURNAMENT_BEST_LAST =            "past_top_10";
    static final String     CMD_TOURNAMENT_SET =                  "tournament_set";
    static final String     CMD_TOURNAMENT_REWARD_CHECK =         "reward_check";
	static final String     CMD_EXCEPTION =                       "custom_exception";
	static final String CustomStartGameRes = "start_game_res";
    static final String     CMD_START_GAME =                      "start_game";

	public static enum JoinRoomType {
		NONE, TOURNAMENT, WITH_FRIEND
	}

	/**
	 * joinRoom sets this to TOURNAMENT before sending its request.
	 */
	public JoinRoomType lastJoinRoomType = JoinRoomType.NONE;


	static final String     CMD_JOINT_ROOM =                       "join_room";

	static final String     CMD_DATA =                       "data";


	/**
	 * Null before init and after destroy or a lost connection; isConnected, connect, leaveRoom and
	 * sendData check for null before using it.
	 */
	SmartFox sfs;

 	/**
 	 * Set from tournament_id of a user_info reply, but only when a tournament listener is
 	 * registered; sendScore refuses to send while it is 0.
 	 */
 	int tournamentId;


	ConnectionListener connectionListener;
	LoginListener loginListener;
	RoomListener roomListener;
	TournamentListener tournamentListener;
	PasswordChangeListener passwordChangeListener;


	/**
	 * Sent as the ServerVersion parameter in nonSingUpLogin's login request.
	 */
	public static final int ServerVersion = 3;


	public interface ConnectionListener {
		void onConnect();
		void onDisconnect(final CustomException ce);
	}



	public interface LoginListener {
		public void onDeleteAccount(final CustomException ce);
		public void onLogin(final CustomException ce);
		public void onLogout();
	}

	public interface RoomListener {
		public void onJoinRoom(final Room room, final CustomException ce);
		public void onStartGame(final SFSArray array);
		public void onLeaveRoom(boolean me);
		public void onData(byte[] data);
	}

	public interface TournamentListener {
		void onAccount(final ISFSObject obj, final CustomException ce);
		void onScoreSet(final CustomException ce);
		
		void onCurrentTournamentPage(ISFSObject obj, final CustomException ce);
		void onTournamentHistoryPage(ISFSObject obj, final CustomException ce);
		void onReward(final int reward, final int oldTournamentId, final CustomException ce);
		void onStartGame2(final ISFSObject obj, final CustomException ce);
	}

	public interface PasswordChangeListener {
		void onPasswordChange(final CustomException ce);
	}

	/**
	 * Lets one object fill all four listener roles, so setZoneListener can register it in every
	 * slot at once.
	 */
	public interface ZoneListener extends LoginListener, RoomListener, TournamentListener, PasswordChangeListener {
	}


	public void init(final ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;

		sfs = new SmartFox(false);

		// processDispatch only ever sees the event types registered here; a new case there also
		// needs a listener added here.
		sfs.addEventListener("connection", this);
		sfs.addEventListener("cryptoInit", this);
		sfs.addEventListener("connectionLost", this);
		sfs.addEventListener("login", this);
		sfs.addEventListener("logout", this);
		sfs.addEventListener("loginError", this);
		sfs.addEventListener("roomJoin", this);
		sfs.addEventListener("userExitRoom", this);
		sfs.addEventListener("extensionResponse", this);

		
		Log.d(TAG, "SFS SmartFox created:" + sfs.isConnected() + " BlueBox enabled=" + sfs.useBlueBox());
	}

	public boolean isConnected() {
		if(sfs == null) {
			return false;
		}
		
		return sfs.isConnected();
	}

	public int getTournamentId() {
		return tournamentId;
	}

	/**
	 * Rebuilds the client when a lost connection or destroy has cleared it, reusing the stored
	 * connectionListener; nothing is sent if already connected.
	 */
	public void connect() {
		if(sfs ==null) {
			init(connectionListener);
		}
		
		if (!sfs.isConnected()) {
			Log.d(TAG, "SFS connect");
			ConfigData cfg = new ConfigData();
			cfg.setHost("mp.game-server.example");  
			cfg.setPort(Config.SFS_PORT);
			// The socket and HTTP ports both come from Config.SFS_PORT, and the zone must match
			// ZONE_NAME used by the login requests.
			cfg.setHttpPort(Config.SFS_PORT);
            cfg.setHttpsPort(8443);
			cfg.setZone(ZONE_NAME);
			sfs.connect(cfg);
		}
	}

	public void setTournamentListener(final TournamentListener listener) {
		tournamentListener = listener;
	}

	public void removeTournamentListener() {
		tournamentListener = null;
	}

	public void setLoginListener(final LoginListener listener) {
		loginListener = listener;
	}

	public void removeLoginListener() {
		loginListener = null;
	}

	public void removeConnectionListener() {
		connectionListener = null;
	}


	public void setRoomListener(final RoomListener listener) {
		roomListener = listener;
	}

	public void removeRoomListener() {
		roomListener = null;
	}


	public void setPasswordChangeListener(final PasswordChangeListener listener) {
		passwordChangeListener = listener;
	}

	public void removePasswordChangeListener() {
		passwordChangeListener = null;
	}

	public void setZoneListener(final ZoneListener listener) {
		loginListener = listener;
		roomListener = listener;
		tournamentListener = listener;
		passwordChangeListener = listener;
	}

	/**
	 * Clears the login, room and tournament slots; the password-change slot keeps its listener
	 * until removePasswordChangeListener is called.
	 */
	public void removeZoneListener() {
		loginListener = null;
		roomListener = null;
		tournamentListener = null;
	}




	/**
	 * Listeners are removed before disconnecting, so this client raises no further events to
	 * dispatch; a later connect rebuilds the client with the now-null connection listener.
	 */
	public void destroy() {
		sfs.removeAllEventListeners();
		sfs.disconnect();
		sfs = null;

		connectionListener = null;
		loginListener = null;

		roomListener = null;
		tournamentListener = null;
	}



	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		// Any exception from event handling or from a listener callback is logged here, so it does
		// not propagate into the SmartFox client.
		try {
			processDispatch(event);
		} catch (Exception e) {
			Log.e("cocos_mp", "dispatch", e);
		}
	}

	private void processDispatch(final BaseEvent event) {
		Log.d(TAG, "SFS Dispatching " + event.getType() + " (arguments="
				+ event.getArguments() + ")");
		switch (event.getType()) {

			// Only this event reports onConnect; a failed handshake is reported as a disconnect
			// with CustomException.parse(1), the same value used for every connection failure in
			// this method.
			case "cryptoInit":
				boolean success = (boolean) event.getArguments().get("success");
				Log.d(TAG, "CRYPTO_INIT " + success);
				if (success) {
					if( connectionListener != null) {
						connectionListener.onConnect();
					}
				} else if( connectionListener != null) {
					connectionListener.onDisconnect(CustomException.parse(1));
				}
				break;

			case "connectionLost": {
				if( connectionListener != null) {
					connectionListener.onDisconnect(CustomException.parse(1));
				}
				// The client is dropped after notifying, so the next connect() call goes through
				// init again.
				sfs.removeAllEventListeners();
				sfs.disconnect();
				sfs = null;
				break;
			}

			case "connection":

				// On success nothing is reported yet; initCrypto starts the handshake whose result
				// comes back as cryptoInit.
				if ((boolean) event.getArguments().get("success")) {
					if (useEncryption) {
						sfs.initCrypto();
					}
				} else {
					if( connectionListener != null) {
						connectionListener.onDisconnect(CustomException.parse(1));
					}
				}
				break;

			case "loginError": 
				if(loginListener != null) {
					// The error code is turned into text and parsed as an int; a non-numeric value
					// throws NumberFormatException, which dispatch logs.
					String errorStr = event.getArguments().get("errorCode") + "";
					CustomException ce = CustomException.parse(Integer.parseInt(errorStr));
					loginListener.onLogin(ce);
				}
				break;


			case "login":
				
					if (loginListener != null) {
						// A null exception tells onLogin the login succeeded, as with the other
						// callbacks here.
						loginListener.onLogin(null);
					}
				

				break;


			case "logout": {
				if (loginListener != null) {
					loginListener.onLogout();
				}
				break;
			}

			case "roomJoin": {
				if (roomListener != null)
					roomListener.onJoinRoom(sfs.getLastJoinedRoom(), null);
				break;
			}
			case "userExitRoom": {
				User user = (User) event.getArguments().get("user");
				
				if (roomListener != null) {
					// isItMe tells the listener whether the local user or another player left.
					roomListener.onLeaveRoom(user.isItMe());
				}
				break;
			}
			case "extensionResponse": {
				// Commands are compared in order and a cmd matching none is ignored; a null cmd
				// throws, and dispatch logs it.
				final String cmd = (String) event.getArguments().get("cmd");

				if(cmd.equals(CMD_USER_INFO)) {
					if(tournamentListener != null) {
						ISFSObject obj = (ISFSObject) event.getArguments().get("params");
						tournamentId = obj.getInt("tournament_id");
						tournamentListener.onAccount(obj, null);
					}
				} else

				if(cmd.equals(CMD_DATA)) {
					ISFSObject obj = (ISFSObject) event.getArguments().get("params");
					byte[] data = obj.getByteArray("data");
					if (roomListener != null) {
						roomListener.onData(data);
					}
				}  else
				
				if(cmd.equals(CMD_START_GAME)) {
					if (roomListener != null) {
						ISFSObject obj = (ISFSObject) event.getArguments().get("params");
						SFSArray array = (SFSArray) obj.getSFSArray("players");
						roomListener.onStartGame(array);
					}
				} else 


				if(cmd.equals("delete_account")) {
					if(loginListener != null) {
						loginListener.onDeleteAccount(null);
					}
				} else 

				if(cmd.equals(CustomStartGameRes)) {
					if (tournamentListener != null) {
						ISFSObject obj = (ISFSObject) event.getArguments().get("params");
						tournamentListener.onStartGame2((ISFSObject) event.getArguments().get("params"), null);
					}
				} else 


				if(cmd.equals(CMD_TOURNAMENT_SET)) {
					if(tournamentListener != null) {
						tournamentListener.onScoreSet(null);
					}

				} else 
				if(cmd.equals(CMD_TOURNAMENT_GET)) {
					if(tournamentListener != null) {
						tournamentListener.onCurrentTournamentPage((ISFSObject) event.getArguments().get("params"), null);
					}
				} else 

				if(cmd.equals(CMD_TOURNAMENT_BEST_LAST)) {
					if(tournamentListener != null) {
						tournamentListener.onTournamentHistoryPage((ISFSObject) event.getArguments().get("params"), null);
					}
				} else 

				if(cmd.equals(CMD_TOURNAMENT_REWARD_CHECK)) {
					ISFSObject obj = (ISFSObject) event.getArguments().get("params");
					// Both fields are read before the listener check, so a reply missing either
					// one throws even when no listener is set.
					int reward = obj.getInt("reward");
					int playedTournamentId = obj.getInt("last_tournament_id");

					if(tournamentListener != null) {
						tournamentListener.onReward(reward, playedTournamentId,null);
					}

				} else 

				if (cmd.equals(CMD_EXCEPTION)) {
					ISFSObject objError = (ISFSObject) event.getArguments().get("params");
					int code = objError.getInt("code");
					Log.d(TAG, "Exception got: "+objError.getText("message"));
					// Each listed code goes to one callback with null data and
					// CustomException.parse(code); codes not listed are only logged.
					switch(code) {
						case 1030:
						case 1031:
							if(tournamentListener != null) {
								tournamentListener.onCurrentTournamentPage(null, CustomException.parse(code));
							}
						break;
						case 1050:
							if(tournamentListener != null) {
								tournamentListener.onAccount(null, CustomException.parse(code));
							}
						break;
						case 1060:
						case 1061:
							if(tournamentListener != null) {
								tournamentListener.onScoreSet(CustomException.parse(code));
							}
						break;
						case 1098:
							if(loginListener != null) {
									loginListener.onDeleteAccount(CustomException.parse(code));
							}

						break;
						case 1070:
						if(tournamentListener != null) {
							tournamentListener.onReward(0, 0, CustomException.parse(code));
						}
						break;

						case 1080:
							if(tournamentListener != null) {
								tournamentListener.onTournamentHistoryPage(null, CustomException.parse(code));
							}
						break;
						case 1092:
							if(tournamentListener != null) {
								tournamentListener.onStartGame2(null, CustomException.parse(code));
							}
						break;


						case 1040:
						case 1041:
						case 1042:
							if(passwordChangeListener != null) {
								passwordChangeListener.onPasswordChange(CustomException.parse(code));
							}
							break;

						default:
						Log.w(TAG, "Not processed custom exception code");
					}
				} 

				break;
			}

			default:
			Log.d(TAG, "Unexecuted operation");
		}
	}



	/**
	 * The password travels as a custom login parameter, and the second LoginRequest argument is
	 * empty.
	 */
	public void login(final String login, final String pass) {
        ISFSObject data = new SFSObject();
        data.putText("password", pass);
		sfs.send(new LoginRequest(login, "", ZONE_NAME, data));
	}

	/**
	 * The user name is facebookUuid; fbId and fbName are added only when non-null, and sub is 1
	 * when MainActivity.isBuy returns true, otherwise 0.
	 */
	public void nonSingUpLogin(String facebookUuid, String fbId, String fbName) {
    	Log.d(TAG, "SEND UUID " + facebookUuid + ", fbId=" + fbId);
		ISFSObject data = new SFSObject();

		if(fbId != null) {
			data.putText("fbId", fbId);
		}
		if(fbName != null) {
        	data.putText("fbName", fbName);
		}
		data.putInt("ServerVersion", ServerVersion);               
        
        
        data.putInt("sub", (MainActivity.isBuy(MainActivity.getContext()) ? 1 : 0) );               

		sfs.send(new LoginRequest(facebookUuid, "", ZONE_NAME, data));
    }
    
    

	public void deleteAccount() {
		Log.w(TAG, "deleteAccount");
		SFSObject data = new SFSObject();
		sfs.send(new ExtensionRequest("delete_account", data, null));
	}

	public void logout() {
		sfs.send(new LogoutRequest());
	}


	public void getAccount() {
		// The reply arrives as user_info, which also stores tournamentId for later sendScore
		// calls.
		sfs.send(new ExtensionRequest(CMD_USER_INFO, null, null));
	}

	public void sendScore(final int score, final int winCount, final int lossCount, final int evTime1, final int evTime2,final int evTime3) {
		// 0 is the field's initial value before any user_info reply, so the error is reported
		// through onScoreSet with code 1062 and no request is sent.
		if(this.tournamentId == 0) {
			Log.w(TAG, "Invalid tournament id");
			if(tournamentListener != null) {
				tournamentListener.onScoreSet(CustomException.parse(1062));
			}
			return;
		}

		ISFSObject data = new SFSObject();
		data.putInt("score", score);
		data.putInt("win", winCount);
		data.putInt("loss", lossCount);
		data.putInt("tournament_id", tournamentId);
		
		data.putInt("evTime1", evTime1);
		data.putInt("evTime2", evTime2);
		data.putInt("evTime3", evTime3);
		
		sfs.send(new ExtensionRequest(CMD_TOURNAMENT_SET, data, null));
	}


	public void getCurrentTournamentPage() {
        Log.i(TAG, "getCurrentTournamentPage");
		SFSObject data = new SFSObject();
		sfs.send(new ExtensionRequest(CMD_TOURNAMENT_GET, data, null));
	}

	public void getLastTournament(final int tournamentId) {
        Log.i(TAG, "getLastTournament");
		ISFSObject data = new SFSObject();
		data.putInt("tournament_id", tournamentId);
		
		// The reply arrives as past_top_10 and reaches onTournamentHistoryPage.
		sfs.send(new ExtensionRequest(CMD_TOURNAMENT_BEST_LAST, data, null));
	}

	public void getReward() {
		sfs.send(new ExtensionRequest(CMD_TOURNAMENT_REWARD_CHECK, null, null));
	}

	public void joinRoom() {
		lastJoinRoomType = JoinRoomType.TOURNAMENT;
		Log.d(TAG, "joinRoom");
		// Only the command is sent; the joined room arrives separately as a roomJoin event.
		sfs.send(new ExtensionRequest(CMD_JOINT_ROOM, null, null));
	}

	public void leaveRoom() {
		if(sfs == null) {
			return;
		}

		Log.d(TAG, "leaveRoom: " + sfs.getLastJoinedRoom());
		sfs.send(new LeaveRoomRequest(sfs.getLastJoinedRoom()));
	}

	public void sendData(byte[] array) {
		if(sfs == null) {
			return;
		}

		ISFSObject data = new SFSObject();
		data.putByteArray("data", array); 

		// Sent in the last joined room; replies with cmd data are handed to onData.
		sfs.send(new ExtensionRequest(CMD_DATA, data, sfs.getLastJoinedRoom()));
	}

	public void ping() {
		sfs.send(new ExtensionRequest("ping", null, null));
	}

	public void setImage(final String encodedString) {
		Log.i(TAG, "setImage: " + encodedString.length());
		ISFSObject data = new SFSObject();
		data.putText("image_preview", encodedString); 

		sfs.send(new ExtensionRequest("set_image", data, null));
	}

	public void startGame() {
        Log.i(TAG, "startGame");
		SFSObject data = new SFSObject();

		sfs.send(new ExtensionRequest(CMD_START_GAME, data, null));
	}

}
