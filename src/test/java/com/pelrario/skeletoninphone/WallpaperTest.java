/*
 * Checks the wallpaper screens and the engine. The wallpaper activity's buttons must start the
 * live wallpaper chooser for this service and the settings screen. The settings screen must store
 * the chosen mode and background only on save. The engine must draw the saved choices and load
 * them again when it becomes visible. The engine's layer and background are read by reflection
 * through the fields named sprite and background.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.pelrario.skeletoninphone.service.MyWallpaperService;
import com.pelrario.skeletoninphone.util.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperTest.ShadowWallpaperManagerSdk35.class)
public class WallpaperTest {

    /** Host fix: Robolectric 4.18.1's own WallpaperManager shadow needs a class that SDK 35 lacks. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperManagerSdk35 {
        /**
         * The empty body turns every clearWallpaper call on WallpaperManager into a no-op for this
         * test class.
         */
        @Implementation
        protected void clearWallpaper(int which, int userId) {
        }
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperPreviewAndSettingsItsSettings() {
        SkeletonWallpaperActivity activity = Robolectric.setupActivity(SkeletonWallpaperActivity.class);
        View root = activity.findViewById(android.R.id.content);
        TestViews.click(root, R.string.set_wallpaper);
        // getNextStartedActivity takes the oldest recorded start off the queue, so the later call
        // sees the settings screen rather than the chooser again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, MyWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        TestViews.click(root, R.string.settings);
        assertEquals(WallpaperSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveStoresTheModeAndBackground() {
        WallpaperSettingActivity activity = Robolectric.setupActivity(WallpaperSettingActivity.class);
        // Picking an image and a radio button stores nothing yet: the count stays 1 until save is
        // pressed.
        activity.findViewById(R.id.imageview_2).performClick();
        activity.findViewById(R.id.radio3).performClick();
        assertEquals(1, Settings2.getSnakeWallpaperCount(activity));
        TestViews.click(activity.findViewById(android.R.id.content), R.string.save);
        assertEquals(2, Settings2.getSnakeWallpaperCount(activity));
        assertEquals(3, Settings2.getSnakeWallpaperBackgroundCount(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Three draws go onto the same 320x470 bitmap, which matches the surface size given to the
     * engine. Then an exact colour match is searched for anywhere on it.
     */
    private static boolean drawsSprite(WallpaperService.Engine engine, int color) {
        SpriteLayerLite sprite = ReflectionHelpers.getField(engine, "sprite");
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            sprite.draw(new Canvas(frame));
        }
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (frame.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int background(WallpaperService.Engine engine) {
        // The top-left pixel stands for the whole background.
        return ReflectionHelpers.<Bitmap>getField(engine, "background").getPixel(0, 0);
    }

    @Test
    public void theEngineDrawsTheSavedChoicesAndReloadsThemWhenVisibleAgain() {
        MyWallpaperService service = Robolectric.buildService(MyWallpaperService.class).create().get();
        // Set before the engine is created, so background 2 is the first one the engine loads.
        Settings2.setSnakeWallpaperBackgroundCount(service, 2);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 470);
        assertEquals(Color.rgb(40, 40, 90), background(engine));
        assertTrue(drawsSprite(engine, Color.rgb(235, 235, 220)));

        // The settings change while the engine is hidden. The new background and sprite colours
        // only appear because becoming visible again makes the engine load them.
        engine.onVisibilityChanged(false);
        Settings2.setSnakeWallpaperBackgroundCount(service, 3);
        Settings2.setSnakeWallpaperCount(service, 2);
        engine.onVisibilityChanged(true);
        assertEquals(Color.rgb(90, 50, 30), background(engine));
        assertTrue(drawsSprite(engine, Color.rgb(200, 230, 255)));
    }
}
