/*
 * Stand-in for Play Games (a sign-in service, not rebuilt). Nobody is signed in until signIn();
 * then a local player is, whose avatar URL names a small image file written on this device, so
 * the avatar download runs here. The sign-in lasts for the process.
 */
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static boolean signedIn = false;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
