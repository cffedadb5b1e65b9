/*
 * Exercises the sprite helpers, the sprite layers and the settings under Robolectric with native
 * graphics, so draws produce real pixels that the test reads back. A six-cell colour sheet is
 * built once in a static block, and the shown helper recovers which cell a draw put on screen from
 * the colour of the first visible pixel it finds. Timed behaviour, such as removal after a hit,
 * fading and later spawns, is driven by advancing the main looper's clock with idleFor. Each test
 * therefore depends on the exact order of its draws and clock advances.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.pelrario.skeletoninphone.util.HitListener;
import com.pelrario.skeletoninphone.util.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the pranks and the wallpaper rest on: placement, removal, touch, frames, spawning, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteRulesTest {
    /**
     * Shared bounds for placement, off-screen removal and spawning; its 300x400 size matches the
     * bitmaps that shown and the layers draw into.
     */
    private static final RectF SCREEN = new RectF(0, 0, 300, 400);
    private final Context context = RuntimeEnvironment.getApplication();

    /** Six 10x20 cells, each in its own colour. */
    private static final Bitmap SHEET = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
    /**
     * Cell i spans x from 10i to 10i+10 over the full 20-pixel height; the static block fills this
     * list before any test builds a sprite from it.
     */
    private static final List<Rect> CELLS = new ArrayList<>();

    /**
     * Red rises and green falls by 40 per cell, so cell 0 is (20, 250) and cell 5 is (220, 50) in
     * red and green. Neighbouring cells differ by 80 in summed red and green distance, far above
     * the tolerance of 20 used in shown. Blue is fixed at 128 and plays no part in matching.
     */
    private static int cellColor(int i) {
        return Color.rgb(40 * i + 20, 250 - 40 * i, 128);
    }

    static {
        // Paints each cell pixel by pixel; Color.rgb gives full alpha, so every sheet pixel starts
        // opaque.
        for (int i = 0; i < 6; i++) {
            CELLS.add(new Rect(i * 10, 0, i * 10 + 10, 20));
            for (int x = i * 10; x < i * 10 + 10; x++) {
                for (int y = 0; y < 20; y++) {
                    SHEET.setPixel(x, y, cellColor(i));
                }
            }
        }
    }

    /**
     * Lets shown take any draw call as a lambda, which also passes in the sheet.
     */
    private interface Drawer {
        void draw(Canvas canvas);
    }

    /** The cell a draw showed, from the colour of its first visible pixel, and that pixel's alpha. */
    private static int[] shown(Drawer sprite) {
        // A fresh transparent bitmap on each call, so only the pixels of this one draw are seen.
        Bitmap screen = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        sprite.draw(new Canvas(screen));
        // The scan goes column by column, so the match is the topmost visible pixel of the
        // leftmost column that matches any cell; visible pixels that match no cell are passed
        // over.
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 400; y++) {
                int pixel = screen.getPixel(x, y);
                // Testing alpha in the loop condition skips transparent pixels without trying any
                // cell.
                for (int i = 0; i < 6 && Color.alpha(pixel) > 0; i++) {
                    // A faded pixel's colour is off by rounding.
                    if (Math.abs(Color.red(cellColor(i)) - Color.red(pixel)) + Math.abs(Color.green(cellColor(i)) - Color.green(pixel)) < 20) {
                        // The alpha is returned as well, so fades can be followed from one draw to
                        // the next.
                        return new int[]{i, Color.alpha(pixel)};
                    }
                }
            }
        }
        // Returned when no visible pixel matched any cell, for example after a draw that put
        // nothing on the screen; -1 can never be a cell index.
        return new int[]{-1, 0};
    }

    /**
     * All frame-sprite tests use the same fixed arguments over the six cells and the shared screen
     * size; only the int passed in varies.
     */
    private static FrameSprite frameSprite(int startFrame) {
        return new FrameSprite(CELLS, SCREEN.width(), SCREEN.height(), 1, startFrame, false, 10, false);
    }

    /**
     * Prank sprite over the same cells and screen; only the looping flag differs between the tests
     * that use it.
     */
    private static DogSprite prankSprite(boolean looping) {
        return new DogSprite(CELLS, SCREEN.width(), SCREEN.height(), 0, 6, false, 6, true, false, looping);
    }

    /** Counts what sprites and layers report. */
    private static class Reports implements HitListener {
        /**
         * Counts onSpeedChanged calls; the speed value itself is not kept.
         */
        int speedChanges;
        int hits;

        public void onSpeedChanged(int speed) {
            speedChanges++;
        }

        public void onHit() {
            hits++;
        }
    }

    /**
     * A single-pointer event at time zero with no meta state; only the action and the position
     * change between calls.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void spritesArePlacedOutsideEachSideAndHeadForTheFarSide() {
        // Sides are numbered 0 top, 1 bottom, 2 left, 3 right. The top case is expected to leave a
        // 20-pixel gap above the screen, because its bottom lands at -20. The other three cases
        // are expected to sit flush against their edge.
        RectF top = FrameSpriteUtils.placeOutside(new RectF(0, 0, 100, 60), 0, SCREEN);
        RectF bottom = FrameSpriteUtils.placeOutside(new RectF(0, 0, 60, 100), 1, SCREEN);
        RectF left = FrameSpriteUtils.placeOutside(new RectF(0, 0, 100, 60), 2, SCREEN);
        RectF right = FrameSpriteUtils.placeOutside(new RectF(0, 0, 100, 60), 3, SCREEN);
        assertEquals(-20, top.bottom, 0.01);
        assertEquals(SCREEN.height(), bottom.top, 0.01);
        assertEquals(0, left.right, 0.01);
        assertEquals(SCREEN.width(), right.left, 0.01);

        // Only the sign of the component that points back across the screen is checked, so a
        // sprite placed outside must head toward the far side.
        assertTrue(FrameSpriteUtils.spawnVelocity(0, 2, top, SCREEN).y > 0);
        assertTrue(FrameSpriteUtils.spawnVelocity(1, 2, bottom, SCREEN).y < 0);
        assertTrue(FrameSpriteUtils.spawnVelocity(2, 2, left, SCREEN).x > 0);
        assertTrue(FrameSpriteUtils.spawnVelocity(3, 2, right, SCREEN).x < 0);

        // These two values fix the angle convention: the downward vector (0, 1) gives -90 and the
        // rightward vector (1, 0) gives 180.
        assertEquals(-90, FrameSpriteUtils.angleDegrees(new PointF(0, 1)), 0.01);
        assertEquals(180, FrameSpriteUtils.angleDegrees(new PointF(1, 0)), 0.01);
    }

    @Test
    public void frameSpritesAreRemovedOneAtATimeWhenOffScreenOrExpiredAndLaunchedByATouch() {
        List<FrameSprite> sprites = new ArrayList<>(Arrays.asList(frameSprite(4), frameSprite(4), frameSprite(4)));
        sprites.get(0).getRect().offsetTo(100, 100);
        // A sprite whose left edge lies exactly on the right edge counts as off-screen, just like
        // the one 50 pixels beyond it. Each removeOffscreen call removes only one sprite and
        // reports true. The third call finds nothing left to remove.
        sprites.get(1).getRect().offsetTo(SCREEN.right, 100);
        sprites.get(2).getRect().offsetTo(SCREEN.right + 50, 100);
        assertTrue(FrameSpriteUtils.removeOffscreen(SCREEN, sprites));
        assertEquals(2, sprites.size());
        assertTrue(FrameSpriteUtils.removeOffscreen(SCREEN, sprites));
        assertFalse(FrameSpriteUtils.removeOffscreen(SCREEN, sprites));

        FrameSprite sprite = sprites.get(0);
        float x = sprite.getRect().centerX(), y = sprite.getRect().centerY();
        // A move over the sprite and a down at the corner (0, 0) both return false. Only a down
        // inside the sprite marks it.
        assertFalse(FrameSpriteUtils.markTouched(sprites, touch(MotionEvent.ACTION_MOVE, x, y)));
        assertFalse(FrameSpriteUtils.markTouched(sprites, touch(MotionEvent.ACTION_DOWN, 0, 0)));
        assertTrue(FrameSpriteUtils.markTouched(sprites, touch(MotionEvent.ACTION_DOWN, x, y)));
        assertTrue(sprite.isHit());
        // A second down on a sprite that is already hit returns false, so each sprite is marked
        // once.
        assertFalse(FrameSpriteUtils.markTouched(sprites, touch(MotionEvent.ACTION_DOWN, x, y)));

        // The hit sprite is not removed at once. Once the main looper's clock moves five seconds
        // ahead, the next call removes it.
        assertFalse(FrameSpriteUtils.removeExpired(sprites));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(FrameSpriteUtils.removeExpired(sprites));
        assertTrue(sprites.isEmpty());
    }

    @Test
    public void dogSpritesAreRemovedOneAtATimeWhenOffScreenOrFinishedAndFadeOnATouch() {
        List<DogSprite> sprites = new ArrayList<>(Arrays.asList(prankSprite(false), prankSprite(false), prankSprite(false)));
        // One sprite touches the right edge and one sits a pixel below the bottom; as with frame
        // sprites, each call removes one of them.
        sprites.get(1).getBounds().offsetTo(SCREEN.right, 0);
        sprites.get(2).getBounds().offsetTo(0, SCREEN.bottom + 1);
        assertTrue(DogUtils.removeOffscreen(SCREEN, sprites));
        assertEquals(2, sprites.size());
        assertTrue(DogUtils.removeOffscreen(SCREEN, sprites));
        assertFalse(DogUtils.removeOffscreen(SCREEN, sprites));

        DogSprite sprite = sprites.get(0);
        // An up event returns false. The down at the screen centre (150, 200) starts the fade, and
        // a repeat down on the fading sprite returns false.
        assertFalse(DogUtils.markTouched(sprites, touch(MotionEvent.ACTION_UP, 150, 200)));
        assertTrue(DogUtils.markTouched(sprites, touch(MotionEvent.ACTION_DOWN, 150, 200)));
        assertTrue(sprite.isFading());
        assertFalse(DogUtils.markTouched(sprites, touch(MotionEvent.ACTION_DOWN, 150, 200)));

        // A fading sprite stays in the list until two seconds of looper time have passed.
        assertFalse(DogUtils.removeExpired(sprites));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(DogUtils.removeExpired(sprites));
        assertTrue(sprites.isEmpty());
    }

    @Test
    public void aFrameSpriteLoopsItsFramesUntilLaunchedThenHoldsTheLast() {
        // With 4 passed, five draws show cells 1, 2, 3, 0 and 1. The cycle covers cells 0 to 3 and
        // wraps, and the first draw already shows the second cell.
        FrameSprite sprite = frameSprite(4);
        int[] frames = new int[5];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = shown(canvas -> sprite.draw(canvas, SHEET))[0];
        }
        assertEquals("[1, 2, 3, 0, 1]", Arrays.toString(frames));
        // Once launched, every draw shows cell 5, the last cell on the sheet, and it never cycles
        // again.
        sprite.launch(true);
        for (int i = 0; i < frames.length; i++) {
            frames[i] = shown(canvas -> sprite.draw(canvas, SHEET))[0];
        }
        assertEquals("[5, 5, 5, 5, 5]", Arrays.toString(frames));
    }

    @Test
    public void aPrankSpritePlaysOnceOrForthAndBackThenFadesToFinished() {
        // Both modes run the same loop and checks; only the expected frame sequence differs.
        for (boolean looping : new boolean[]{false, true}) {
            DogSprite sprite = prankSprite(looping);
            Reports reports = new Reports();
            sprite.setListener(reports);
            List<Integer> frames = new ArrayList<>();
            int alpha = 255;
            // The cap of 40 draws ends the loop even if the sprite never reports finished.
            while (!sprite.isFinished() && frames.size() < 40) {
                int[] shown = shown(canvas -> sprite.draw(canvas, SHEET));
                frames.add(shown[0]);
                // The alpha of the matched pixel may never rise between draws. The check at the
                // end requires it to have dropped below 255, so the fade is checked as falling
                // steadily.
                assertTrue(shown[1] <= alpha);
                alpha = shown[1];
            }
            // Playing once gives cells 0 to 5, then cell 5 eight more times, for 14 draws.
            // Back-and-forth play gives 0 to 5 and back to 0, then cell 0 eight more times, for 19
            // draws.
            String played = looping ? "[0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0]"
                    : "[0, 1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5]";
            assertEquals(played, frames.toString());
            assertTrue(alpha < 255);
            // Both modes report nine speed changes, even though their frame sequences differ in
            // length.
            assertEquals(9, reports.speedChanges);
        }
    }

    @Test
    public void layersKeepTheirSpawnCountAndReportAFinishedSprite() {
        SpriteLayerLite walking = new SpriteLayerLite();
        // Walking and climbing differ only in the last flag of setupWithMirror, and growing goes
        // through setup instead. After five draws of each, walking holds two sprites and the other
        // two layers hold one.
        walking.setupWithMirror(context, R.drawable.sprite_skelation, 300, 400, 6, 5, 30, false, false);
        SpriteLayerLite climbing = new SpriteLayerLite();
        climbing.setupWithMirror(context, R.drawable.sprite_skelation, 300, 400, 6, 5, 30, false, true);
        SpriteLayerLite growing = new SpriteLayerLite();
        growing.setup(context, R.drawable.sprite_skelation, 300, 400, 6, 5, 30, true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 5; i++) {
            walking.draw(canvas);
            climbing.draw(canvas);
            growing.draw(canvas);
        }
        assertEquals(2, ReflectionHelpers.<List<?>>getField(walking, "sprites").size());
        assertEquals(1, ReflectionHelpers.<List<?>>getField(climbing, "sprites").size());
        assertEquals(1, ReflectionHelpers.<List<?>>getField(growing, "sprites").size());
        // Five seconds of looper time followed by one more draw are needed before the growing
        // layer adds its second sprite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        growing.draw(canvas);
        assertEquals(2, ReflectionHelpers.<List<?>>getField(growing, "sprites").size());

        Reports reports = new Reports();
        SpriteLayer roar = new SpriteLayer();
        roar.setListener(reports);
        roar.setup(context, R.drawable.skeleton_roar, 300, 400, 12, 1, 12, false, true, false);
        // No hit is reported during the first twelve draws, and exactly one is reported after
        // thirty draws.
        for (int i = 0; i < 30; i++) {
            roar.draw(canvas);
            if (i < 12) {
                assertEquals(0, reports.hits);
            }
        }
        assertEquals(1, reports.hits);

        // A game layer's first tick comes after half a second.
        SpriteLayer game = new SpriteLayer();
        // The first draw gives one sprite, and a second sprite appears only after the looper moves
        // half a second ahead.
        game.setup(context, R.drawable.skeleton_roar, 300, 400, 12, 1, 12, true, false, false);
        game.draw(canvas);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(game, "sprites").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        game.draw(canvas);
        assertEquals(2, ReflectionHelpers.<List<?>>getField(game, "sprites").size());
    }

    @Test
    public void settingsHaveTheirDefaultsAndBothBarkSettersShareOneValue() {
        // The defaults are read before any setter runs in this test.
        assertEquals(1, Settings2.getSpeed(context));
        assertEquals(2, Settings2.getSize(context));
        assertFalse(Settings2.isHissing(context));
        assertTrue(Settings2.isNotification(context));
        assertEquals(1, Settings2.getSnakeInSnakePrankCount(context));
        assertEquals(1, Settings2.getSnakeWallpaperCount(context));
        assertEquals(1, Settings2.getSnakeWallpaperBackgroundCount(context));
        assertEquals(30000, Settings2.getBarkDelayTime(context));
        assertTrue(Settings2.isBark(context));
        // setBarkEnabled and setBark both change the value that isBark returns.
        Settings2.setBarkEnabled(context, false);
        assertFalse(Settings2.isBark(context));
        Settings2.setBark(context, true);
        assertTrue(Settings2.isBark(context));
    }
}
