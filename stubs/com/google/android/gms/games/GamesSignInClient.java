/* Stand-in for the Play Games sign-in client (see PlayGames). */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Activity activity;

    GamesSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn(activity)));
    }

    /**
     * Always succeeds here, whereas the Play Games sign-in can leave the player unauthenticated.
     */
    public Task<AuthenticationResult> signIn() {
        PlayGames.signIn(activity);
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
