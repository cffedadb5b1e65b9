/*
 * Static helpers for lists of DogSprite: travel mode codes, centring a rectangle, and per-frame
 * removal and touch handling. The rotation matrix and temporary rectangle are shared by every
 * call. Each remove method drops at most one sprite per call.
 */
package com.pelrario.skeletoninphone;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

public class DogUtils {

    private static Matrix rotationMatrix = new Matrix();
    private static RectF tempRect = new RectF();

    /**
     * The codes match the side cases in FrameSpriteUtils: 1 is bottom, 0 is top and 3 is right.
     */
    public static int getModeUp() {
        return 1;
    }

    public static int getModeDown() {
        return 0;
    }

    public static int getModeRight() {
        return 3;
    }

    /**
     * Place a sprite at a fix position
     */
    public static RectF centerAt(RectF rect, int centerx, int centery) {
        // Moves the given rectangle itself and returns it. For example, a 100 wide rectangle at
        // the origin centred at x 540 gets left 490.
        rect.offsetTo(centerx - rect.centerX(), centery - rect.centerY());
        return rect;
    }

    /**
     * Remove the first sprite that is outside the bounds
     * @return true if an object has been removed
     */
    public static boolean removeOffscreen(RectF screen, List<DogSprite> sprites) {
        boolean removed = false;

        for (int i = 0; i < sprites.size(); i++) {
            rotationMatrix.reset();

            // The bounds are turned about their centre and mapRect takes the axis-aligned box of
            // the result, so a rotated sprite is tested on the area it really covers.
            rotationMatrix.postRotate(sprites.get(i).getAngle(),
                    sprites.get(i).getBounds().centerX(),
                    sprites.get(i).getBounds().centerY());

            rotationMatrix.mapRect(tempRect, sprites.get(i).getBounds());

            if (!tempRect.intersects(screen.left, screen.top, screen.right, screen.bottom)) {
                sprites.remove(i);
                removed = true;
                // Stopping after one removal keeps the loop index valid after the list shifts.
                break;
            }
        }

        return removed;
    }

    /**
     * Remove the first sprite that finished its animation
     */
    public static boolean removeExpired(List<DogSprite> sprites) {
        boolean removed = false;

        for (int i = 0; i < sprites.size(); i++) {
            if (sprites.get(i).isFinished()) {
                sprites.remove(i);
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Fading animation for a sprite when touched
     */
    public static boolean markTouched(List<DogSprite> sprites, MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN)
            return false;

        for (DogSprite sprite : sprites) {
            // Only a press counts. The first sprite that is not fading and whose unrotated bounds
            // hold the point is launched, so one press hits at most one sprite.
            if (!sprite.isFading() && sprite.getBounds().contains(ev.getX(), ev.getY())) {
                sprite.launch(true);
                return true;
            }
        }

        return false;
    }

}
