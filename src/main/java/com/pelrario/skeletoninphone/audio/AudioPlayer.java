/*
 * Wraps one MediaPlayer built from a raw resource, with a playing flag that the synchronized
 * methods check so play and pause do nothing when the player is already in that state. The looping
 * flag drives the completion listener, which restarts the clip itself instead of using the
 * player's own looping. The listener also records a completion time in Player's static fields when
 * Player has asked for one.
 */
package com.pelrario.skeletoninphone.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.pelrario.skeletoninphone.talking.Player;

public class AudioPlayer {
    private final String logTag = "KM";
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    private boolean looping = false;

    public AudioPlayer(Context c, int audioResId) {
        mediaPlayer = MediaPlayer.create(c, audioResId);
        mediaPlayer.setVolume(1000, 1000);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (Player.waitingForCompletion) {
                    Player.waitingForCompletion = false;
                    Player.completionTime = System.currentTimeMillis();
                }
                // playing stays true through a looped restart; once stop has cleared looping, a
                // clip that reaches its end leaves playing false and is not restarted.
                playing = looping;
                if (looping) {
                    mp.start();
                }
            }
        });
    }

    public synchronized void play() {
        if (!playing && mediaPlayer != null) {
            playing = true;
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        if (playing && mediaPlayer != null) {
            playing = false;
            mediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        try {
            looping = false;
            if (playing) {
                playing = false;
                // Pausing keeps the position, so a later play resumes from there rather than from
                // the start.
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.v(logTag, "Audio Stop failed", e);
        }
    }

    public synchronized void startLooping() {
        looping = true;
        playing = true;
        mediaPlayer.start();
    }

}
