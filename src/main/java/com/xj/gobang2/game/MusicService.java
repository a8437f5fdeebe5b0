/*
 * A started service (onBind returns null) that owns one looping MediaPlayer for the game music.
 * Each start command reads the "start" extra. The player is created on the first play, kept across
 * pauses, and released on stop or when the service is destroyed.
 */
package com.xj.gobang2.game;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.xj.gobang2.R;

/**
 * Background music of the game screen. The "start" extra says what to do: 1 play (looping),
 * 0 pause, -1 stop and release.
 */
public class MusicService extends Service {

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an intent without the extra, counts as 0 and pauses.
        int start = intent == null ? 0 : intent.getIntExtra("start", 0);
        if (start == 1) {
            // Reusing the player keeps the paused position. MediaPlayer.create returns null when
            // the sound cannot be opened, hence the null checks.
            if (player == null) {
                player = MediaPlayer.create(this, R.raw.game_music);
                if (player != null) player.setLooping(true);
            }
            if (player != null && !player.isPlaying()) player.start();
        } else if (start == 0) {
            if (player != null && player.isPlaying()) player.pause();
        } else if (start == -1) {
            release();
        }
        // If the system kills the service, it is not restarted on its own.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the field lets the next play command create a fresh player.
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
