/*
 * Moves and animates one non-rotated sprite-sheet figure. It starts just right of the screen
 * moving left, or, when mirrored, just below the screen moving straight up. Each draw first moves
 * it and steps the frame, then paints the cell. Calling launch stops it, replays from the start
 * frame to the last cell, holds there, and marks it expired five seconds later.
 */
package com.pelrario.skeletoninphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class FrameSprite {

    /**
     * launch posts the single message after 5000 ms, and FrameSpriteUtils.removeExpired removes
     * the sprite once expired is set.
     */
    private Handler timer = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            expired = true;
            return true;
        }
    });

    float scale = 1.f;
    public int direction;
    private RectF rect;
    private PointF velocity;
    private RectF screen;
    private int startFrame = -1;
    private float angle;
    private int frameIndex;
    private List<Rect> frames;
    private int frameCount;
    private final int sizeIndex;
    private boolean expired;
    private boolean hit = false;
    private boolean randomDirection;
    private float speed;
    private boolean mirrored;

    public FrameSprite(List<Rect> frames, float width, float height, int dogSize, int startFrame, boolean randomDirection, float speed, boolean mirror) {

        this.speed = speed;

        this.mirrored = mirror;

        this.randomDirection = randomDirection;

        // Until launch, the frames cycle over the indices below the start frame. For example,
        // start frame 3 gives 0, 1, 2, 0.
        this.frameCount = startFrame;

        this.sizeIndex = dogSize;

        screen = new RectF(0, 0, width, height);

        this.startFrame = startFrame;

        this.frames = frames;

        float rwidth = this.scale * this.frames.get(0).width();

        float rheight = this.frames.get(0).height() * this.scale;

        this.rect = new RectF(0, 0, rwidth, rheight);

        placeSprite();
        prepareFrames();
        prepareAnimation();
    }

    public RectF getRect() {
        return rect;
    }

    private void prepareFrames() {
    }

    private void prepareAnimation() {
    }

    public float getAngle() {
        return angle;
    }

    private void placeSprite() {
        if (randomDirection) {
            direction = FrameSpriteUtils.randomSide();
        } else {
            direction = 1;
        }

        scaleToScreen();

        if (mirrored) {
            direction = 1;
            rect = FrameSpriteUtils.placeOutside(rect, direction, screen);
            velocity = FrameSpriteUtils.spawnVelocity(direction, speed, rect, screen);
            angle = 0;
            // The bottom side's velocity aims sideways as well; clearing x leaves only the upward
            // part.
            velocity.x = 0;
        } else {
            // The right side gets velocity toward x = -screen width, so the sprite travels left
            // and somewhat up or down.
            direction = 3;
            rect = FrameSpriteUtils.placeOutside(rect, direction, screen);
            velocity = FrameSpriteUtils.spawnVelocity(direction, speed, rect, screen);
            angle = 0;
        }

        Log.e("rect", rect.toString());

    }

    private void scaleToScreen() {
        float newWidth = 0;
        // Width is a share of the screen height; SpriteLayerLite always passes size 1, which gives
        // 25%. For example, a 1600 px high screen gives 400 px, and the height keeps the first
        // cell's aspect ratio.
        switch (sizeIndex) {
            case 0:
                if (randomDirection) {
                    newWidth = screen.height() * .2f;
                } else {
                    newWidth = screen.height() * .38f;
                }

                break;
            case 1:
                newWidth = screen.height() * .25f;
                break;
            case 2:
                newWidth = screen.height() * .1f;
                break;
            default:
                newWidth = screen.height() * .1f;
        }

        float scaleFactor = rect.height() / rect.width();
        rect.set(0, 0, newWidth * this.scale, newWidth * scaleFactor * this.scale);
    }

    /**
     * Animate the sprite elements
     */
    private void advance() {
        rect.offset(velocity.x, velocity.y);

        // After launch with hit true, the index stops at the last cell instead of wrapping to 0.
        if (frameIndex == frameCount - 1) {

            if (!hit) {
                frameIndex = 0;
            }

        } else {
            frameIndex++;
        }
    }

    /**
     * This method gets called when we render the sprite onto the screen.
     */
    public void draw(Canvas canvas, Bitmap spritesheet) {
        // Advancing before painting means the first frame shown is index 1 and the sprite has
        // already moved one step. Paint is null, so no alpha fade applies.
        advance();

        canvas.save();
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        canvas.drawBitmap(spritesheet, frames.get(frameIndex), rect, null);
        canvas.restore();
    }

    public boolean isHit() {
        return hit;
    }

    public void launch(boolean hit) {
        this.hit = hit;
        velocity.x = 0;
        velocity.y = 0;
        // The cell count is reset so the replay runs through every cell after the start frame.
        frameIndex = startFrame;
        frameCount = frames.size();
        timer.sendEmptyMessageDelayed(0, 5000);
    }

    public boolean isExpired() {
        return expired;
    }
}
