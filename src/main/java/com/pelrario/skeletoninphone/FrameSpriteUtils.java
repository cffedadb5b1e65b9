package com.pelrario.skeletoninphone;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;
import java.util.Random;

/**
 * The matrix and rect are shared static scratch objects. Calls from two threads at once would
 * overwrite each other's results.
 */
public class FrameSpriteUtils {

    private static Matrix rotationMatrix = new Matrix();
    private static RectF tempRect = new RectF();

    /**
     * Returns a random number between 0 and 1
     *
     * @return int
     */
    public static int randomSide() {
        // Returns only 0 (top) or 1 (bottom), never the side values 2 or 3.
        Random random = new Random();
        return random.nextInt(2);
    }

    /**
     * Place a sprite outside the given bounds on a random spot
     */
    public static RectF placeOutside(RectF rect, int side, RectF screen) {
        Random random = new Random();
        int randX = 0;
        int randY = 0;

        // nextInt needs a positive bound. On a screen smaller than 1 px, both random values stay
        // 0.
        if ((int) screen.width() > 0 && ((int) screen.height() > 0)) {
            randX = random.nextInt((int) screen.width());
            randY = random.nextInt((int) screen.height());
        }

        switch (side) {
            case 0:
                // The offset uses the rect's current centre, so the result depends on where the
                // rect was before. Example: a 100×60 rect at the origin with randX 300 gets left
                // 250 and top -80, so its bottom edge is at -20, above the screen. The centre ends
                // half the width above the screen: a DogSprite on this side is turned to face its
                // downward travel, so its width stands upright.
                rect.offsetTo(randX - rect.centerX(), -(rect.centerX() + rect.centerY()));
                break;
            case 1:
                // A FrameSprite on this side is not turned, so its top goes just below the screen.
                rect.offsetTo(randX - rect.centerX(), screen.height());
                break;
            case 2:
                rect.offsetTo(-rect.width(), randY - rect.centerY());
                break;
            case 3:
                rect.offsetTo(screen.width(), randY - rect.centerY());
                break;
        }
        return rect;
    }

    /**
     * Remove the first sprite that is outside the bounds
     * @return true if an object has been removed
     */
    public static boolean removeOffscreen(RectF screen, List<FrameSprite> sprites) {
        boolean removed = false;

        // Only the first sprite outside the screen is removed per call. The test uses the bounding
        // box of the rotated rect. intersects is strict, so a rect that only touches the screen
        // edge counts as outside.
        for (int i = 0; i < sprites.size(); i++) {
            rotationMatrix.reset();

            rotationMatrix.postRotate(sprites.get(i).getAngle(),
                    sprites.get(i).getRect().centerX(),
                    sprites.get(i).getRect().centerY());

            rotationMatrix.mapRect(tempRect, sprites.get(i).getRect());

            if (!tempRect.intersects(screen.left, screen.top, screen.right, screen.bottom)) {
                sprites.remove(i);
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Remove the first sprite whose timer has expired
     * @return true if an object has been removed
     */
    public static boolean removeExpired(List<FrameSprite> sprites) {
        boolean removed = false;

        for (int i = 0; i < sprites.size(); i++) {
            if (sprites.get(i).isExpired()) {
                sprites.remove(i);
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Scaling both components by 100 does not change the direction. Example: velocity (0, 1),
     * moving down, gives 90 from angleOf and -90 here. Velocity (1, 0) gives 360 and then 180.
     */
    public static float angleDegrees(PointF velocity) {
        float x = velocity.x * 100;
        float y = velocity.y * 100;

        double degrees = angleOf(new PointF(x, y));
        return (float) degrees - 180f;
    }

    /**
     * Measured clockwise from 3 o'clock with y pointing down. The result lies in (0, 360], and
     * straight right gives 360, not 0.
     */
    public static double angleOf(PointF p) {
        double start_x = 0;
        double start_y = 0;
        double dx = p.x - start_x;
        double dy = -(p.y - start_y);
        double inRads = Math.atan2(dy, dx);
        // We need to map to coord system when 0 degree is at 3 O'clock, 270 at 12 O'clock
        if (inRads < 0)
            inRads = Math.abs(inRads);
        else
            inRads = 2 * Math.PI - inRads;

        inRads = Math.toDegrees(inRads);

        return inRads;
    }

    /**
     * Returns the velocity for a new sprite
     */
    public static PointF spawnVelocity(int side, float speed, RectF rect, RectF screen) {
        PointF pointF = new PointF();

        Random random = new Random();

        // Aims at a random point on the far half of the opposite side. nextInt needs a bound of at
        // least 1, so the screen centre must be at least 1 px in the axis used, or nextInt throws.
        switch (side) {
            case 0: //TOP

                float xTOP;

                if (rect.centerX() > screen.centerX()) {
                    //Object is right. insert in left screen
                    xTOP = random.nextInt((int) screen.centerX());
                } else {
                    xTOP = screen.centerX() + random.nextInt((int) screen.centerX());
                }

                float yTOP = screen.height() + rect.height();

                // The distance is split over screen.height() / speed frames. Example: an 800 px
                // high screen at speed 2 reaches the target in 400 frames.
                pointF.x = ((xTOP - rect.centerX()) / (screen.height() / speed));
                pointF.y = ((yTOP - rect.bottom) / (screen.height() / speed));
                break;

            case 1: //BOTTOM

                float xBOT;

                if (rect.centerX() > screen.centerX()) {
                    xBOT = random.nextInt((int) screen.centerX());
                } else {
                    xBOT = screen.centerX() + random.nextInt((int) screen.centerX());
                }

                float yBOT = -rect.height();

                pointF.x = ((xBOT - rect.centerX()) / (screen.height() / speed));
                pointF.y = ((yBOT - rect.bottom) / (screen.height() / speed));

                break;

            case 2: //LEFT

                float xLEFT = screen.width() + rect.width();

                float yLEFT;

                if (rect.centerY() > screen.centerY()) {
                    yLEFT = random.nextInt((int) screen.centerY());
                } else {
                    yLEFT = screen.centerY() + random.nextInt((int) screen.centerY());
                }

                // The left and right sides divide by the screen width instead of the height.
                pointF.x = ((xLEFT - rect.centerX()) / (screen.width() / speed));
                pointF.y = ((yLEFT - rect.bottom) / (screen.width() / speed));

                break;

            case 3: //RIGHT

                float xRIGHT = -screen.width();

                float yRIGHT;

                if (rect.centerY() > screen.centerY()) {
                    yRIGHT = random.nextInt((int) screen.centerY());
                } else {
                    yRIGHT = screen.centerY() + random.nextInt((int) screen.centerY());
                }

                pointF.x = ((xRIGHT - rect.centerX()) / (screen.width() / speed));
                pointF.y = ((yRIGHT - rect.bottom) / (screen.width() / speed));

                break;
        }

        return pointF;
    }


    public static boolean markTouched(List<FrameSprite> sprites, MotionEvent ev) {
        // Only a finger-down event counts. The hit test uses the unrotated rect, and only the
        // first sprite not yet hit is launched.
        if (ev.getAction() != MotionEvent.ACTION_DOWN)
            return false;

        for (FrameSprite sprite : sprites) {
            if (!sprite.isHit() && sprite.getRect().contains(ev.getX(), ev.getY())) {
                sprite.launch(true);
                return true;
            }
        }

        return false;
    }

}
