/*
 * Leaderboard flags, a version, a tick sleep value and status codes running from 3 down to -1.
 */
package com.galsatix.spades.free;

public interface ConstLeaderBoard {
    boolean DEBUG = false;

    int VERSION = 1;

    int LEADERBOARD = 3;
    int TEXT_MESSAGE = 2;
    int ERROR_CONNECTION = 1;
    int ERROR_MESSAGE_FROM_SERVER = 0;
    int STOP_BY_USER = -1;

    int SLEEP_ON_TICK = 20;

    boolean NOTIFY_PUB_IS_CHANGED = false;
}
