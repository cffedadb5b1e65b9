/*
 * Robolectric tests for the delayed roar service. Started with the start action, it posts one
 * overlay after the default thirty seconds and plays the roar. Once the overlay has drawn its
 * frames, the service opens the hub for the roar prank and stops itself. Destroying it removes the
 * overlay and releases the overlay's own player. A stop action sent before the delay cancels the
 * overlay and leaves no player.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonRoarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SkeletonRoarServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every media source gets a 1000 ms duration and no preparation delay, so the players can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ServiceController<SkeletonRoarService> start() {
        Intent intent = new Intent(context, SkeletonRoarService.class).setAction(ServiceActions.actionStartForeground);
        // Flags 0 and start id 1; later commands in the tests pass id 2.
        return Robolectric.buildService(SkeletonRoarService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void afterTheDelayTheSkeletonRoarsThenTheHubOpensAndTheServiceStops() {
        ServiceController<SkeletonRoarService> service = start();
        service.startCommand(0, 2); // a second start before the roar still gives one overlay
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // At 29 s nothing is shown yet; one more second brings the overlay, matching the 30000 ms
        // default delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(TestViews.overlays(context).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, TestViews.overlays(context).size());
        // Reads the private roarPlayer field by name, so renaming that field breaks this test.
        MediaPlayer roar = ReflectionHelpers.getField(service.get(), "roarPlayer");
        assertTrue(roar.isPlaying());

        View view = TestViews.overlays(context).get(0);
        // An offscreen bitmap of the overlay's size lets draw be called directly to step through
        // frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Twelve frames of the roar, then the fade.
        for (int frame = 0; frame < 12; frame++) {
            view.draw(canvas);
        }
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Up to 20 more frames are allowed for the fade; the loop ends at the first frame after
        // which the service has stopped itself.
        for (int frame = 0; frame < 20 && !shadowOf(service.get()).isStoppedBySelf(); frame++) {
            view.draw(canvas);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent hub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrankNotificationActivity.class.getName(), hub.getComponent().getClassName());
        // The hub opens for the roar prank.
        assertTrue(hub.getBooleanExtra("intentfromservice", false));
        Object layer = ReflectionHelpers.getField(view, "animation");
        // The overlay's sprite layer holds a second player used for touches; it is fetched before
        // destroy so its state can be checked afterwards.
        MediaPlayer touchRoar = ReflectionHelpers.getField(layer, "roarPlayer");
        service.destroy();
        assertTrue(TestViews.overlays(context).isEmpty());
        // END is the state a player reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(touchRoar).getState());
    }

    @Test
    public void theStopActionCancelsAPendingRoar() {
        ServiceController<SkeletonRoarService> service = start();
        service.withIntent(new Intent(context, SkeletonRoarService.class).setAction(ServiceActions.actionStopForeground))
                .startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A full minute, well past the delay, still brings no overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(TestViews.overlays(context).isEmpty());
        assertNull(ReflectionHelpers.getField(service.get(), "roarPlayer"));
    }
}
