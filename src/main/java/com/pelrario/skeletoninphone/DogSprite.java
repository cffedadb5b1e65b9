/*
 * Moves one animated sprite-sheet figure across the screen and draws it, frame by frame. The
 * constructor sizes a rectangle from the first cell, picks a travel mode, scales the rectangle to
 * the screen and either centres it (prank) or places it outside the screen with a velocity from
 * FrameSpriteUtils. Each draw paints the current cell rotated by the angle, then advance moves the
 * rectangle and steps the frame. Calling launch stops the motion, replays the cells from the start
 * frame and sets finished two seconds later; prank sprites fade out after their last frame.
 */
package com.pelrario.skeletoninphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelrario.skeletoninphone.util.HitListener;

import java.util.List;

public class DogSprite {

    /**
     * Handler which marks this sprite as finished after a delay
     */
    private Handler timer = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            finished = true;
            return true;
        }
    });

    private HitListener listener;
    /**
     * Side code shared with FrameSpriteUtils placement and velocity: 0 enters from the top moving
     * down, 1 from the bottom moving up, 3 from the right moving left.
     */
    public int flyMode;
    private RectF bounds;
    private PointF velocity = new PointF();
    private RectF screen;
    private int initialFrame = -1;
    private float angle;
    private int frameIndex;
    private List<Rect> frames;
    /**
     * Starts equal to the start frame, so before launch a non-looping sprite cycles only the cells
     * below it. For example, start frame 4 gives indices 0, 1, 2, 3, 0. launch sets it to the full
     * cell count.
     */
    private int frameCount;
    private final int sizeIndex;
    private boolean finished;
    private boolean fading = false;
    private boolean game;
    private float speed;
    private boolean prank;
    private boolean wallpaper;
    private boolean looping;
    private boolean reversing;
    private int targetX;
    private int targetY;
    private Paint paint = new Paint();

    /**
     * Multiplies both the cell size and the scaled width; at 1 it leaves them unchanged.
     */
    float scale = 1.f;

    //Constructor
    public DogSprite(List<Rect> frames, float width, float height, int dogSize, int startFrame, boolean game, float speed, boolean prank, boolean wallpaper, boolean looping) {

        this.looping = looping;
        this.wallpaper = wallpaper;
        this.prank = prank;
        this.speed = speed;

        this.game = game;

        this.frameCount = startFrame;

        this.sizeIndex = dogSize;

        this.screen = new RectF(0, 0, width, height);

        this.initialFrame = startFrame;

        this.frames = frames;

        float rwidth = this.scale * this.frames.get(0).width();
        float rheight = this.frames.get(0).height() * this.scale;

        // The first cell's size is only used for its aspect ratio in scaleToScreen, and it must
        // exist before placeSprite runs.
        this.bounds = new RectF(0, 0, rwidth, rheight);
        placeSprite();
        prepareFrames();
        prepareAnimation();
    }

    public RectF getBounds() {
        return bounds;
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    private void prepareFrames() {
    }

    private void prepareAnimation() {
    }

    /**
     * Returns the rotation angle of the sprite
     *
     * @return float
     */
    public float getAngle() {
        return angle;
    }

    private void placeSprite() {
        Log.v("KM", "isGame= " + game + ", isLWP= " + wallpaper + ", isPrank= " + prank);
        if (game) {
            if (sizeIndex == 10) {
                flyMode = DogUtils.getModeUp();
            } else {
                flyMode = DogUtils.getModeDown();
            }
        } else {
            if (wallpaper) {
                flyMode = DogUtils.getModeRight();
            } else {
                flyMode = DogUtils.getModeRight();
            }
        }

        scaleToScreen();

        if (prank) {
            // scaleToScreen has just reset bounds to the origin, so centerX is half the width and
            // this puts the centre on the screen centre. Velocity stays zero and the angle stays
            // 0.
            this.bounds.offsetTo(this.screen.centerX() - this.bounds.centerX(), this.screen.centerY() - this.bounds.centerY());
        } else {
            if (sizeIndex == 10) {
                // The target is the middle of the bottom side. Turned to face its upward travel,
                // the sprite's width stands upright, so it starts just below the screen.
                this.targetX = (int) this.screen.centerX();
                this.targetY = (int) (this.screen.bottom + this.bounds.width() / 2);
                this.bounds = DogUtils.centerAt(this.bounds, this.targetX, this.targetY);
                this.velocity = FrameSpriteUtils.spawnVelocity(this.flyMode, this.speed, this.bounds, this.screen);

                // The computed velocity is replaced so the sprite rises straight up by speed
                // pixels per frame.
                this.velocity.x = 0;
                this.velocity.y = -speed;
            } else {
                this.bounds = FrameSpriteUtils.placeOutside(this.bounds, this.flyMode, this.screen);
                this.velocity = FrameSpriteUtils.spawnVelocity(this.flyMode, this.speed, this.bounds, this.screen);

                if (wallpaper) {
                    velocity.y = 0;
                }
            }

            if (wallpaper) {
                this.angle = 0;
            } else {
                // A leftward velocity gives 0 degrees and an upward one gives 90 degrees. For
                // example, (0, -6) maps to 270 in angleOf and 90 here, and Canvas.rotate turns the
                // figure clockwise to face up.
                this.angle = FrameSpriteUtils.angleDegrees(this.velocity);
            }

            Log.e("rect", this.bounds.toString());
        }
    }

    private void scaleToScreen() {
        float newWidth = 0;
        // Width is a share of the screen height: 40% for size 0 and unknown sizes, 30% for 1 and
        // 20% for 2, while size 10 keeps its current width. For example, a 1920 px high screen
        // with size 1 gives 576.
        switch (sizeIndex) {
            case 0:
                newWidth = this.screen.height() * .4f;
                break;
            case 1:
                newWidth = this.screen.height() * .3f;
                break;
            case 2:
                newWidth = this.screen.height() * .2f;
                break;
            case 10:
                newWidth = bounds.width();
                break;
            default:
                newWidth = this.screen.height() * .4f;
        }

        if (prank) {
            newWidth = this.screen.width();
        }

        // Height follows the cell's aspect ratio. For example, a 200×100 cell gives a factor of
        // 0.5, so a width of 576 gets a height of 288.
        float scaleFactor = this.bounds.height() / this.bounds.width();
        Log.v("KM", "Scale factor = " + scaleFactor + ", mDogSizeIndex=" + sizeIndex + ", newWidth=" + newWidth);
        this.bounds.set(0, 0, newWidth * this.scale, newWidth * scaleFactor * this.scale);
    }

    /**
     * Animate the elements of the skeleton
     */
    private void advance() {
        // Position changes on every frame, including while fading, unless launch has zeroed the
        // velocity.
        bounds.offset(velocity.x, velocity.y);

        if (looping) {
            if (reversing) {
                --frameIndex;
                if (frameIndex < 0) {
                    frameIndex = 0;

                    if (prank) {
                        fading = true;

                        if (listener != null) {
                            listener.onSpeedChanged(1);
                        }
                    }

                    if (prank && fading) {
                        // Paint starts at alpha 255 and each frame removes 30: 225, 195 and so on
                        // down to 15. The ninth step gives -15, which leaves the alpha at 15 and
                        // sets finished.
                        float alpha = this.paint.getAlpha() - 30;
                        if (alpha >= 0) {
                            this.paint.setAlpha((int) alpha);
                        }

                        if (alpha < 0) {
                            finished = true;
                        }

                        Log.e("km", "alpha " + alpha);
                    }
                }
            } else {
                ++frameIndex;
                // Looping plays forward and then backward without showing the last cell twice.
                // With 5 cells the index reaches 5, is stepped back to 3, and then counts down to
                // 0, where it stays because reversing is not cleared.
                if (frameIndex == frames.size()) {
                    --frameIndex;
                    --frameIndex;
                    reversing = true;
                }
            }
        } else {

            if (frameIndex == frameCount - 1) {

                if (prank) {
                    fading = true;

                    if (listener != null) {
                        listener.onSpeedChanged(1);
                    }
                }

                if (prank && fading) {
                    float alpha = this.paint.getAlpha() - 30;

                    if (alpha >= 0) {
                        this.paint.setAlpha((int) alpha);
                    }

                    if (alpha < 0) {
                        finished = true;
                    }
                    Log.e("km", "alpha " + alpha);
                }

                // Only a non-fading sprite wraps to cell 0; a fading one holds its last cell while
                // the alpha drops.
                if (!fading) {
                    frameIndex = 0;
                }
            } else {
                frameIndex++;
            }
        }
    }

    /**
     * This method gets called when we render the sprite onto the screen.
     */
    public void draw(Canvas canvas, Bitmap spritesheet) {
        // Drawing happens before advance, so the first frame shows index 0 at the placed position.
        // save and restore keep the rotation from reaching later draws.
        canvas.save();
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(spritesheet, frames.get(frameIndex), bounds, this.paint);
        canvas.restore();
        advance();
    }

    public boolean isFading() {
        return fading;
    }

    /**
     * Set the animation
     */
    public void launch(boolean fading) {
        this.fading = fading;
        velocity.x = 0;
        velocity.y = 0;
        // The replay starts from the start frame and now runs to the last cell. With fading true,
        // a non-prank sprite holds that cell until the timer marks it finished.
        frameIndex = initialFrame;
        frameCount = frames.size();
        timer.sendEmptyMessageDelayed(0, 2000);
    }

    public boolean isFinished() {
        return finished;
    }
}
