/*
 * Stand-in for the game's SmartFox server (not rebuilt), living in this process: the SmartFox
 * client replacement hands it each request and it answers with the events the real zone sends.
 */
package sfs2x.standin;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public class GameServer {
    private static GameServer instance;

    public static synchronized GameServer get() {
        if (instance == null) instance = new GameServer();
        return instance;
    }

    public boolean connect(SmartFox client) {
        return true;
    }

    public void disconnect(SmartFox client) {
    }

    public void handle(SmartFox client, BaseRequest request) {
        if (request instanceof LoginRequest) {
            client.dispatch("login");
        } else if (request instanceof LogoutRequest) {
            client.dispatch("logout");
        }
    }
}
