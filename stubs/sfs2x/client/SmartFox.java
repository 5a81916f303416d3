/*
 * Replacement for the SmartFox client API (the client library is not served). It does the client's
 * work: keeps the connection, crypto and login state, sends requests and dispatches the events that
 * come back to the listeners registered for their type, on the main looper. The "network" is the
 * in-process game server stand-in (sfs2x.standin.GameServer): the host name that is set is never
 * contacted.
 */
package sfs2x.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;
import sfs2x.standin.GameServer;

public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private Room lastJoinedRoom;

    public SmartFox(boolean debug) {
    }

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) listeners.put(type, list = new ArrayList<>());
        list.add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean useBlueBox() {
        return false;
    }

    public void connect(ConfigData cfg) {
        connected = GameServer.get().connect(this);
        dispatch("connection", "success", connected);
    }

    public void initCrypto() {
        dispatch("cryptoInit", "success", connected);
    }

    /**
     * No "connectionLost" event follows, unlike the SmartFox client, which sends one after
     * disconnect().
     */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        lastJoinedRoom = null;
        GameServer.get().disconnect(this);
    }

    public void send(BaseRequest request) {
        if (!connected) return;
        GameServer.get().handle(this, request);
    }

    public Room getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    /** Called by the server stand-in when this client joins or leaves a room. */
    public void setLastJoinedRoom(Room room) {
        lastJoinedRoom = room;
    }

    /** Queues an event with its arguments given as name, value pairs. */
    public void dispatch(String type, Object... arguments) {
        final Map<String, Object> args = new HashMap<>();
        for (int i = 0; i + 1 < arguments.length; i += 2) args.put((String) arguments[i], arguments[i + 1]);
        final BaseEvent event = new BaseEvent(type, args);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IEventListener> list = listeners.get(event.getType());
                if (list == null) return;
                for (IEventListener listener : new ArrayList<>(list)) {
                    try {
                        listener.dispatch(event);
                    } catch (Exception e) {
                        android.util.Log.e("SmartFox", "dispatch " + event.getType(), e);
                    }
                }
            }
        });
    }
}
