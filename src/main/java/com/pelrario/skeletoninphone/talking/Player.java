package com.pelrario.skeletoninphone.talking;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.audio.AudioPlayer;

import java.io.ByteArrayOutputStream;

/**
 * Talking skeleton. While in front it listens on the microphone; when the level rises over
 * THRESHOLD it records until about a second of quiet, then says it back higher (type 1) or deeper
 * (type 2) and listens again. A tap on the skeleton plays the roar, and the microphone input is
 * ignored until AudioPlayer stamps completionTime, or until the screen is left.
 */
public class Player extends AppCompatActivity {
    public static int type = 1;
    public static volatile boolean waitingForCompletion;
    public static volatile long completionTime;

    private static final int SAMPLE_RATE = 16000;
    private static final int THRESHOLD = 2000;
    // Input right after the roar ends is still its echo.
    private static final long ECHO_MS = 300;

    private AudioPlayer roarPlayer;
    private Thread listener;
    private volatile boolean listening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        roarPlayer = new AudioPlayer(this, R.raw.roar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listening = true;
        listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        });
        listener.start();
    }

    @Override
    protected void onPause() {
        listening = false;
        listener.interrupt();
        try {
            listener.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        roarPlayer.stop();
        // A stopped roar never completes, so the wait for its end ends here.
        waitingForCompletion = false;
        super.onPause();
    }

    public void onClickSkeleton(View view) {
        waitingForCompletion = true;
        roarPlayer.play();
    }

    private void listen() {
        int bufferSize = Math.max(SAMPLE_RATE / 5, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream recording = new ByteArrayOutputStream();
        // Bytes recorded up to the end of the last loud buffer, and quiet samples since then.
        int voiceEnd = 0;
        int quietSamples = 0;
        try {
            recorder.startRecording();
            while (listening) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                if (waitingForCompletion || System.currentTimeMillis() < completionTime + ECHO_MS) {
                    recording.reset();
                    continue;
                }
                boolean loud = isLoud(buffer, read);
                if (!loud && recording.size() == 0) {
                    continue;
                }
                recording.write(buffer, 0, read);
                if (loud) {
                    voiceEnd = recording.size();
                    quietSamples = 0;
                } else {
                    quietSamples += read / 2;
                }
                if (quietSamples >= SAMPLE_RATE) {
                    // The recorder is stopped meanwhile, so it does not take in the playback.
                    recorder.stop();
                    sayBack(recording.toByteArray(), voiceEnd);
                    recording.reset();
                    quietSamples = 0;
                    recorder.startRecording();
                }
            }
        } catch (InterruptedException e) {
            // Left the front while saying something back.
        } finally {
            recorder.release();
        }
    }

    private static boolean isLoud(byte[] pcm, int length) {
        for (int i = 0; i + 1 < length; i += 2) {
            if (Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))) > THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the voice at a scaled sample rate: faster and higher for type 1, slower and deeper
     * for type 2. Returns once it has been played.
     */
    private void sayBack(byte[] pcm, int length) throws InterruptedException {
        int rate = type == 1 ? SAMPLE_RATE * 3 / 2 : SAMPLE_RATE * 2 / 3;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, length, AudioTrack.MODE_STATIC);
        try {
            track.write(pcm, 0, length);
            track.play();
            Thread.sleep(length / 2 * 1000L / rate);
        } finally {
            track.release();
        }
    }
}
