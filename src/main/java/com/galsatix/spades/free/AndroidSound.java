/*
 * Wraps one MediaPlayer per sound resource. play only requests asynchronous preparation. The
 * player then calls onPrepared, which rewinds to 0, and the finished seek calls onSeekComplete,
 * which starts playback, so create registers this object for both callbacks.
 */
package com.galsatix.spades.free;

import android.media.MediaPlayer;

public class AndroidSound implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
    MediaPlayer player;

    AndroidSound(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Returns null if MediaPlayer.create gives null or throws an Exception; the exception is
     * printed and not passed on.
     */
    public static AndroidSound create(int id) throws Exception {
        AndroidSound as = null;
        try {
            MediaPlayer mp = null;
            mp = MediaPlayer.create(MainActivity.getActivity(), id);
            if (mp != null) {
                as = new AndroidSound(mp);
                mp.setOnPreparedListener(as);
                mp.setOnSeekCompleteListener(as);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return as;
    }

    public void play() {
        try {
            player.prepareAsync();
        } catch (Exception e) {
        }
    }

    public void stop() {
        player.stop();
    }

    public void deallocate() {
        player.release();
    }

    public void onPrepared(MediaPlayer mp) {
        mp.seekTo(0);
    }

    public void onSeekComplete(MediaPlayer mp) {
        mp.start();
    }
}
