/*
 * Stand-in for the Play Games players client (see PlayGames): the signed-in local player, with an
 * avatar image written to the cache folder.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.signedIn(activity)) return Tasks.forException(new IllegalStateException("not signed in"));
        // Rewrites a PNG in the cache folder on each call and returns its file URI. Play Games
        // returns a web image URL instead.
        File avatar = new File(activity.getCacheDir(), "local_player_avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40, 110, 200));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new Player("local_player_1", "Local Player", avatar.toURI().toString()));
    }
}
