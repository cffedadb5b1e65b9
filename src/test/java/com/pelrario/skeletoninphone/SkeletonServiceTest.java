/*
 * Robolectric tests for the skeleton overlay service, run with native graphics so the frames have
 * real pixels. The first test picks the climbing mode and the sound in the set-up screen, then
 * starts the service. It follows the sprite by its colour across frames to check that it enters at
 * the bottom and moves straight up. It then checks the looping sound and the notification's tap
 * target, and that stop and destroy remove the overlay and the sound. The second test checks that
 * a boot broadcast restarts the service only when it was not stopped through the stop action.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pelrario.skeletoninphone.audio.AudioPlayer;
import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.util.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkeletonServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Gives each media source a 1000 ms duration, so the sound still playing after three
        // seconds shows that it loops.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static Intent action(Context context, String action) {
        return new Intent(context, SkeletonService.class).setAction(action);
    }

    private static ServiceController<SkeletonService> start(Intent intent) {
        ServiceController<SkeletonService> service = Robolectric.buildService(SkeletonService.class, intent).create().startCommand(0, 1);
        // Runs whatever the start posted to the main looper before the test inspects the service.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static MediaPlayer sound(CustomAnimationView view) {
        // Reaches the private hissingPlayer field, then the AudioPlayer's mediaPlayer field, both
        // by name.
        AudioPlayer player = ReflectionHelpers.getField(view, "hissingPlayer");
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    /** Bounds of the pixels in the sprite sheet's colour. */
    private static Rect sprite(Bitmap frame, int color) {
        // Stays null when no pixel has the colour.
        Rect bounds = null;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getPixel(x, y) == color) {
                    if (bounds == null) {
                        bounds = new Rect(x, y, x + 1, y + 1);
                    }
                    // Grows the box to take in each further matching pixel; only top and left are
                    // compared by the test.
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    @Test
    public void theSkeletonPickedOnSetUpClimbsTheScreenWithItsSoundUntilStopped() {
        SetUpSkeletonActivity setUp = Robolectric.setupActivity(SetUpSkeletonActivity.class);
        setUp.findViewById(R.id.imageview_2).performClick();
        setUp.findViewById(R.id.enableHissingSoundToggle).performClick();

        ServiceController<SkeletonService> service = start(action(context, ServiceActions.actionStartForeground));
        assertEquals(1, TestViews.overlays(service.get()).size());
        CustomAnimationView view = (CustomAnimationView) TestViews.overlays(service.get()).get(0);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);

        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int climbing = Color.rgb(200, 230, 255);
        Rect first = null;
        // The first frames may not show the sprite yet, so up to three are drawn until the colour
        // appears.
        for (int i = 0; i < 3 && first == null; i++) {
            view.draw(new Canvas(frame));
            first = sprite(frame, climbing);
        }
        // It climbs in from just below the bottom edge.
        assertTrue(first.top >= view.getHeight() - 5);
        // Each frame is drawn on a cleared bitmap, so the box found after the loop holds only the
        // twentieth frame.
        for (int i = 0; i < 20; i++) {
            frame.eraseColor(Color.TRANSPARENT);
            view.draw(new Canvas(frame));
        }
        Rect later = sprite(frame, climbing);
        assertTrue(later.top < first.top);
        // Same left edge: the climb is straight up.
        assertEquals(first.left, later.left);

        assertTrue(sound(view).isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(sound(view).isPlaying());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PrankNotificationActivity.class.getName(), tap.getComponent().getClassName());

        service.withIntent(action(context, ServiceActions.actionStopForeground)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Captured before destroy, so the same player can be checked afterwards.
        MediaPlayer sound = sound(view);
        service.destroy();
        assertTrue(TestViews.overlays(service.get()).isEmpty());
        assertFalse(sound.isPlaying());
    }

    @Test
    public void afterARebootThePrankComesBackOnlyIfItWasRunning() {
        // Destroyed without the stop action, the service still counts as running when the boot
        // broadcast arrives.
        start(action(context, ServiceActions.actionStartForeground)).destroy();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(restart);
        // Turned off before the restarted service starts, so no foreground notification is
        // expected.
        Settings2.setNotification(context, false);
        ServiceController<SkeletonService> afterBoot = start(restart);
        assertEquals(1, TestViews.overlays(afterBoot.get()).size());
        // With the sound and notification switches off, there is neither.
        assertNull(ReflectionHelpers.getField(TestViews.overlays(afterBoot.get()).get(0), "hissingPlayer"));
        assertNull(shadowOf(afterBoot.get()).getLastForegroundNotification());

        // This time the stop action runs before destroy, so the next boot starts nothing.
        afterBoot.withIntent(action(context, ServiceActions.actionStopForeground)).startCommand(0, 2).destroy();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
