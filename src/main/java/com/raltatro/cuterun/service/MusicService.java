/*
 * Plays audio on start commands: PLAY loads the URI, volume and loop flag from the intent's extras
 * into one MediaPlayer and starts it, and STOP releases that player. The player field is the only
 * state the two handlers share; it is null before the first PLAY and after each STOP.
 */
package com.raltatro.cuterun.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MusicService extends Service {


    public static String PLAY = "action.PLAY";
    public static String STOP = "action.STOP";
    private MediaPlayer mPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so callers drive the service only through start commands.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            String action = intent.getAction();
            if (PLAY.equals(action)) {
                processPlayRequest(intent);
            } else if (STOP.equals(action)) {
                processStopRequest();
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void processPlayRequest(Intent intent) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // reset() returns a used player to the idle state, which setDataSource requires.
            mPlayer.reset();
        }
        String songUri = intent.getStringExtra("musicPath");
        Uri uri = Uri.parse(songUri);
        try {
            // Volume defaults to 0.2 and is applied equally to both channels.
            float volume = intent.getFloatExtra("volume", 0.2F);
            mPlayer.setVolume(volume,volume);
            mPlayer.setDataSource(getApplicationContext(), uri);
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // The player is not prepared: starting it would throw.
            return;
        }
        boolean isLoop = intent.getBooleanExtra("isLoop", false);
        mPlayer.setLooping(isLoop);
        mPlayer.start();
    }

    private void processStopRequest() {
        if (mPlayer != null) {
            mPlayer.release();
            // A released player cannot be reused, so the next PLAY builds a new one.
            mPlayer = null;
        }
        // Removes foreground status and its notification but leaves the service running.
        stopForeground(true);
    }
}
