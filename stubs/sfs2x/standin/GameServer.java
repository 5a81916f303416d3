/*
 * Stand-in for the game's SmartFox server (not rebuilt), living in this process. The SmartFox
 * client replacement hands it each request; it keeps accounts (by login id) with their scores, a
 * current and a past tournament, and rooms where a bot opponent is paired with the player, and
 * answers with the events that the tournament zone's client code handles.
 */
package sfs2x.standin;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class GameServer {
    public static final int CURRENT_TOURNAMENT = 2;
    public static final int PAST_TOURNAMENT = 1;

    public static class Account {
        public final int id;
        public final String loginId;
        public String name;
        public String image = "";
        public int score, win, loss, sub;
        public boolean isNew = true;
        int games;
        final boolean bot;

        Account(int id, String loginId, String name, boolean bot) {
            this.id = id;
            this.loginId = loginId;
            this.name = name;
            this.bot = bot;
        }
    }

    /** A room: the player, the bot paired with it, and every message sent in it. */
    public static class GameRoom {
        public final Room room;
        public final Account player, bot;
        public final boolean botInitiates;
        public final List<String> messages = new ArrayList<>();

        GameRoom(Room room, Account player, Account bot, boolean botInitiates) {
            this.room = room;
            this.player = player;
            this.bot = bot;
            this.botInitiates = botInitiates;
        }
    }

    private static GameServer instance;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<SmartFox, Account> sessions = new HashMap<>();
    private final Map<SmartFox, GameRoom> rooms = new HashMap<>();
    private final List<Account> pastResults = new ArrayList<>();
    private int nextId = 1;
    private int roomCount = 0;
    public final List<GameRoom> closedRooms = new ArrayList<>();

    private GameServer() {
        // players of the tournaments before any of this device's
        String[] names = {"Ace of Spades", "Big Casino", "Nil Master"};
        int[] past = {520, 470, 390};
        int[] current = {310, 240, 150};
        for (int i = 0; i < names.length; i++) {
            Account account = account("house_" + i, names[i]);
            account.score = current[i];
            account.isNew = false;
            Account last = new Account(account.id, account.loginId, account.name, false);
            last.score = past[i];
            pastResults.add(last);
        }
    }

    public static synchronized GameServer get() {
        if (instance == null) instance = new GameServer();
        return instance;
    }

    public synchronized Account account(String loginId) {
        return accounts.get(loginId);
    }

    /** The room the client is in, or null. */
    public synchronized GameRoom room(SmartFox client) {
        return rooms.get(client);
    }

    public synchronized boolean connect(SmartFox client) {
        return true;
    }

    public synchronized void disconnect(SmartFox client) {
        sessions.remove(client);
        close(client);
    }

    private Account account(String loginId, String name) {
        Account account = accounts.get(loginId);
        if (account == null) {
            int id = nextId++;
            account = new Account(id, loginId, name != null ? name : "Guest" + id, false);
            accounts.put(loginId, account);
        }
        return account;
    }

    public synchronized void handle(SmartFox client, BaseRequest request) {
        if (request instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) request;
            ISFSObject params = login.params;
            String fbId = params.containsKey("fbId") ? params.getText("fbId") : null;
            String name = params.containsKey("fbName") ? params.getText("fbName") : null;
            Account account = account(fbId != null ? fbId : login.userName, name);
            if (name != null) account.name = name;
            if (params.containsKey("sub")) account.sub = params.getInt("sub");
            sessions.put(client, account);
            // The login event carries only a user; a SmartFox server's login event also carries
            // data, the object its login handler returns.
            client.dispatch("login", "user", new User(account.name, true));
        } else if (request instanceof LogoutRequest) {
            close(client);
            sessions.remove(client);
            client.dispatch("logout");
        } else if (request instanceof LeaveRoomRequest) {
            Account account = sessions.get(client);
            // This exit event has no room argument, which SmartFox's userExitRoom event also
            // carries.
            if (close(client)) client.dispatch("userExitRoom", "user", new User(account.name, true));
        } else if (request instanceof ExtensionRequest) {
            Account account = sessions.get(client);
            if (account != null) extension(client, account, (ExtensionRequest) request);
        }
    }

    private boolean close(SmartFox client) {
        GameRoom room = rooms.remove(client);
        if (room == null) return false;
        closedRooms.add(room);
        client.setLastJoinedRoom(null);
        return true;
    }

    private void extension(SmartFox client, Account account, ExtensionRequest request) {
        ISFSObject params = request.params != null ? request.params : new SFSObject();
        switch (request.extCmd) {
            case "user_info":
                respond(client, "user_info", userInfo(account));
                break;
            case "tournament_set":
                if (params.getInt("tournament_id") != CURRENT_TOURNAMENT) {
                    ISFSObject error = new SFSObject();
                    error.putInt("code", 1061);
                    error.putText("message", "Tournament is over");
                    respond(client, "custom_exception", error);
                    break;
                }
                account.score = params.getInt("score");
                account.win += params.getInt("win");
                account.loss += params.getInt("loss");
                account.isNew = false;
                respond(client, "tournament_set", new SFSObject());
                break;
            case "tournament_get2":
                respond(client, "tournament_get2", page(current()));
                break;
            case "past_top_10": {
                List<Account> past = params.getInt("tournament_id") == PAST_TOURNAMENT ? pastResults : Collections.<Account>emptyList();
                respond(client, "past_top_10", page(past.subList(0, Math.min(10, past.size()))));
                break;
            }
            case "reward_check": {
                ISFSObject reward = new SFSObject();
                reward.putInt("reward", 0);
                reward.putInt("last_tournament_id", PAST_TOURNAMENT);
                respond(client, "reward_check", reward);
                break;
            }
            case "set_image":
                account.image = params.getText("image_preview");
                break;
            case "delete_account":
                accounts.remove(account.loginId);
                sessions.remove(client);
                respond(client, "delete_account", new SFSObject());
                break;
            case "join_room":
                joinRoom(client, account);
                break;
            case "data": {
                GameRoom room = rooms.get(client);
                if (room == null) break;
                byte[] data = params.getByteArray("data");
                room.messages.add(room.player.name + ": " + new String(data));
                // the bot answers each message of the player with its own copy of it
                botSends(client, room, data);
                break;
            }
            case "start_game": {
                ISFSObject preview = new SFSObject();
                preview.putInt("user_id", account.id);
                preview.putText("username", account.name);
                preview.putText("image_preview", account.image);
                preview.putInt("score", account.score);
                respond(client, "start_game_res", preview);
                break;
            }
            default:
                // ping and unknown commands get no answer
                break;
        }
    }

    private void joinRoom(SmartFox client, Account account) {
        close(client);
        roomCount++;
        Room room = new Room(roomCount, "Spades_" + roomCount);
        Account bot = new Account(nextId++, "bot_" + roomCount, "Bot " + roomCount, true);
        // the bot starts every second game of the player
        GameRoom game = new GameRoom(room, account, bot, ++account.games % 2 == 0);
        room.users.add(new User(account.name, true));
        room.users.add(new User(bot.name, false));
        rooms.put(client, game);
        client.setLastJoinedRoom(room);
        client.dispatch("roomJoin", "room", room);

        SFSArray players = new SFSArray();
        players.addSFSObject(player(game.botInitiates ? bot : account));
        players.addSFSObject(player(game.botInitiates ? account : bot));
        ISFSObject start = new SFSObject();
        start.putSFSArray("players", players);
        respond(client, "start_game", start);
        if (game.botInitiates) {
            // the initiator deals: a shuffled deck starts the other side's game
            List<Integer> deck = new ArrayList<>();
            for (int card = 0; card < 52; card++) deck.add(card);
            Collections.shuffle(deck, new Random(roomCount));
            botSends(client, game, deck.toString().replace(" ", "").getBytes());
        }
    }

    private void botSends(SmartFox client, GameRoom room, byte[] data) {
        room.messages.add(room.bot.name + ": " + new String(data));
        ISFSObject message = new SFSObject();
        message.putByteArray("data", data);
        respond(client, "data", message);
    }

    private static ISFSObject player(Account account) {
        ISFSObject player = new SFSObject();
        player.putInt("id", account.id);
        player.putText("username", account.name);
        player.putText("image_preview", account.image);
        player.putText("image_path", "");
        player.putInt("score", account.score);
        return player;
    }

    private List<Account> current() {
        List<Account> list = new ArrayList<>();
        for (Account account : accounts.values()) if (!account.bot) list.add(account);
        Collections.sort(list, (a, b) -> a.score != b.score ? b.score - a.score : a.id - b.id);
        return list;
    }

    private int place(Account account) {
        return current().indexOf(account) + 1;
    }

    private ISFSObject userInfo(Account account) {
        ISFSObject info = new SFSObject();
        info.putInt("id", account.id);
        info.putText("username", account.name);
        info.putText("image_preview", account.image);
        info.putInt("win", account.win);
        info.putInt("loss", account.loss);
        info.putInt("place", place(account));
        info.putInt("score", account.score);
        info.putInt("reward", 0);
        info.putInt("last_tournament_id", PAST_TOURNAMENT);
        info.putInt("tournament_id", CURRENT_TOURNAMENT);
        info.putInt("isNew", account.isNew ? 1 : 0);
        info.putInt("sub", account.sub);
        info.putInt("serverTime", (int) (System.currentTimeMillis() / 1000));
        return info;
    }

    private static ISFSObject page(List<Account> standings) {
        SFSArray results = new SFSArray();
        for (int i = 0; i < standings.size(); i++) {
            Account account = standings.get(i);
            ISFSObject row = new SFSObject();
            row.putInt("user_id", account.id);
            row.putText("username", account.name);
            row.putText("image_preview", account.image);
            row.putInt("score", account.score);
            row.putInt("place", i + 1);
            row.putInt("sub", account.sub);
            results.addSFSObject(row);
        }
        ISFSObject page = new SFSObject();
        page.putSFSArray("results", results);
        return page;
    }

    private static void respond(SmartFox client, String cmd, ISFSObject params) {
        client.dispatch("extensionResponse", "cmd", cmd, "params", params);
    }
}
