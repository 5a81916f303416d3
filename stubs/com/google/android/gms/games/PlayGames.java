/*
 * Stand-in for Play Games (a sign-in service, not rebuilt). Nobody is signed in until signIn();
 * then a local player is, whose avatar URL names a small image file written on this device, so
 * the avatar download runs here. The sign-in is kept in the stand-in's own preferences file.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

public class PlayGames {
    static boolean signedIn(Context context) {
        return context.getSharedPreferences("playgames_standin", Context.MODE_PRIVATE).getBoolean("signed_in", false);
    }

    static void signIn(Context context) {
        context.getSharedPreferences("playgames_standin", Context.MODE_PRIVATE).edit().putBoolean("signed_in", true).commit();
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }
}
