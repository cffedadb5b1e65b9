/*
 * Drives the talking skeleton end to end: a scripted microphone source feeds loud and quiet
 * samples, and an AudioTrack listener collects every played byte into a shared buffer. Each test
 * opens the player through the starter screen and waits in real time with Thread.sleep. It then
 * drains the buffer to see what was played since the last check. The roar's end is reached by
 * advancing the main looper's clock, and the permission paths are checked through shadow
 * permission state.
 */
package com.pelrario.skeletoninphone.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.TestViews;
import com.pelrario.skeletoninphone.audio.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkingSkeletonTest {
    /**
     * The voice-1 test expects the first played sample to equal this value exactly.
     */
    private static final short LOUD = 8000;
    /**
     * Written by the AudioTrack listener and drained by playedAfter; both sides lock on this
     * object.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * volatile so the test thread sees the sample rate that the listener wrote last.
     */
    private volatile int playedRate;

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration and no preparation delay, which gives the
        // roar a known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                playedRate = track.getSampleRate();
                played.write(data, 0, data.length);
            }
        });
    }

    /** The microphone hears loud and quiet stretches of the given numbers of samples, then quiet. */
    private static void hear(int... stretches) {
        // Counts samples across all reads, so the script continues from one read to the next.
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Steps two bytes per 16-bit sample, written low byte first.
                for (int i = 0; i < size; i += 2) {
                    int n = heard.getAndIncrement();
                    int stretch = 0;
                    // Subtracting stretch lengths finds the stretch that sample n falls in. Even
                    // stretches are loud, odd ones are quiet, and everything past the last stretch
                    // is quiet. For example, hear(3200, 8000, 3200) is loud for samples 0 to 3199,
                    // quiet up to 11199 and loud up to 14399. hear(0) skips its empty first
                    // stretch, so it is quiet from the start.
                    while (stretch < stretches.length && n >= stretches[stretch]) {
                        n -= stretches[stretch++];
                    }
                    short sample = stretch % 2 == 0 && stretch < stretches.length ? LOUD : 0;
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Always reports the full size, so reads never come back short.
                return size;
            }
        });
    }

    /**
     * Sleeps in real time, then takes and clears the buffer, so each call sees only what was
     * played since the previous drain.
     */
    private byte[] playedAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        synchronized (played) {
            byte[] bytes = played.toByteArray();
            played.reset();
            return bytes;
        }
    }

    private static ActivityController<Player> openPlayer(int modeButton) {
        // RECORD_AUDIO is granted first so that the mode button starts the player instead of
        // asking for permission. The player is then built from the exact intent the starter
        // started, so it receives that intent's extras.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StarterActivity starter = Robolectric.setupActivity(StarterActivity.class);
        TestViews.click(starter.findViewById(android.R.id.content), modeButton);
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(Player.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Player.class, intent).setup();
    }

    @Test
    public void theSkeletonSaysBackWhatItHeardInTheVoiceOfTheMode() throws Exception {
        hear(3200);
        ActivityController<Player> player = openPlayer(R.string.voice_1);
        assertEquals(1, Player.type);
        byte[] voice = playedAfter(1000);
        player.pause();
        // 3200 loud samples take 6400 bytes, so at least that much must be played back.
        assertTrue(voice.length >= 6400);
        assertEquals(LOUD, (short) ((voice[0] & 0xff) | (voice[1] << 8)));
        // The two modes are told apart by playback rate, voice 1 above 16000 and voice 2 below it.
        assertTrue(playedRate > 16000);

        hear(3200);
        player = openPlayer(R.string.voice_2);
        assertEquals(2, Player.type);
        assertTrue(playedAfter(1500).length >= 6400);
        player.pause();
        assertTrue(playedRate < 16000);
    }

    @Test
    public void itRecordsFromALoudSoundToASecondOfQuietAndNotWhileTheRoarPlays() throws Exception {
        hear(0);
        ActivityController<Player> player = openPlayer(R.string.voice_1);
        // Silence alone plays nothing.
        assertEquals(0, playedAfter(500).length);

        // A pause shorter than a second stays in the same recording.
        hear(3200, 8000, 3200);
        // The 8000 quiet samples between the two loud stretches keep them in one recording. All
        // 14400 samples, 28800 bytes, must come back.
        assertTrue(playedAfter(1500).length >= 2 * (3200 + 8000 + 3200));

        TestViews.click(player.get().findViewById(android.R.id.content), R.string.tap_skeleton);
        AudioPlayer roar = ReflectionHelpers.getField(player.get(), "roarPlayer");
        // The roar's media player is read by reflection to confirm it started.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(roar, "mediaPlayer").isPlaying());
        hear(3200);
        // Nothing is played while the roar plays, even though loud sound is heard.
        assertEquals(0, playedAfter(1000).length);
        // Advancing the main looper by 1500 ms passes the 1000 ms duration set in setUp, so the
        // roar can complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // What follows right after the roar is still its echo.
        playedAfter(500);
        hear(3200);
        // Once the roar has ended and its echo has been drained, a loud stretch is recorded and
        // played again.
        assertTrue(playedAfter(1000).length >= 6400);
        player.pause();
    }

    @Test
    public void leavingWhileTheRoarPlaysLeavesItListeningWhenOpenedAgain() throws Exception {
        hear(0);
        ActivityController<Player> player = openPlayer(R.string.voice_1);
        TestViews.click(player.get().findViewById(android.R.id.content), R.string.tap_skeleton);
        // Pausing while the roar plays must not keep the next player from listening.
        player.pause();
        hear(3200);
        player = openPlayer(R.string.voice_2);
        assertTrue(playedAfter(1500).length >= 6400);
        player.pause();
    }

    @Test
    public void withoutTheMicrophoneItAsksAgainOrPointsToTheSettings() {
        StarterActivity starter = Robolectric.setupActivity(StarterActivity.class);
        View root = starter.findViewById(android.R.id.content);
        TestViews.click(root, R.string.voice_2);
        // Without the permission, tapping a mode asks for it with request code 100.
        assertEquals(100, shadowOf(starter).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand, and idle runs whatever the UI posts in response.
        // Clearing the started activities leaves only the settings intent for the next check.
        starter.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(starter).clearNextStartedActivities();
        TestViews.click(root, R.string.goToPermissionSetting);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(starter).getNextStartedActivity().getAction());

        starter = Robolectric.setupActivity(StarterActivity.class);
        // With a rationale due, tapping a mode requests nothing until done is pressed.
        shadowOf(starter.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        TestViews.click(starter.findViewById(android.R.id.content), R.string.voice_1);
        assertNull(shadowOf(starter).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idle();
        TestViews.click(starter.findViewById(android.R.id.content), R.string.done);
        assertEquals(100, shadowOf(starter).getLastRequestedPermission().requestCode);
    }
}
