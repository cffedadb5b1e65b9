/*
 * Owns one sprite sheet cut into cells and a list of FrameSprite figures drawn from it, without
 * sound or a finish mode. setup or setupWithMirror must run first: it stores the screen size,
 * slices the sheet, optionally starts the tick timer and spawns one sprite. Each draw calls
 * refresh, which removes or adds at most one sprite, and then paints all of them. A touch launches
 * the sprite under the finger and adds another, and release stops the timer and frees the lists
 * and bitmap.
 */
package com.pelrario.skeletoninphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.skeletoninphone.util.HitListener;

import java.util.ArrayList;
import java.util.List;

public class SpriteLayerLite {

    /**
     * Handler that raises the speed and the spawn count every 5 seconds
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {

        // Each tick adds one to the speed and to the target count, then queues the next tick 5 s
        // later. spawnSprite sets the speed again before each new sprite.
        public boolean handleMessage(Message msg) {

            if (autoMove) {
                speed++;
                increaseSpawnCount(1);
            }

            tickHandler.sendEmptyMessageDelayed(0, 5000);
            return true;
        }
    });

    /**
     * Modifier for the sprite speed
     */
    private float speed = 2;
    private HitListener listener;
    private Bitmap spriteSheet;
    private Context context;
    private List<Rect> cells = new ArrayList<Rect>();
    private List<FrameSprite> sprites = new ArrayList<FrameSprite>();
    private int startFrame = -1;
    private RectF bounds;
    private boolean autoStart;
    private int spawnCount = 1;
    private boolean autoMove = true;
    /**
     * When true, sprites rise from the bottom and spawn at speed 3; otherwise they enter from the
     * right at speed 2.
     */
    private boolean mirror = false;
    private boolean soundEnabled;

    public SpriteLayerLite() {
    }

    public SpriteLayerLite(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setup(Context context, int resid, int width, int height, int cols, int rows, int frame, boolean autoStart) {
        this.autoStart = autoStart;

        if (this.autoStart) {
            //spawn one instantly
            spawnCount = 1;

            //start timer for 5 seconds
            tickHandler.sendEmptyMessageDelayed(0, 5000);
        }

        this.context = context;
        bounds = new RectF(0, 0, width, height);
        startFrame = frame;
        loadSheet(context, resid, cols, rows);

        spawnSprite();
    }


    public void setupWithMirror(Context context, int resid, int width, int height, int cols, int rows, int frame, boolean autoStart, boolean mirror) {
        this.autoStart = autoStart;
        this.mirror = mirror;


        if (this.autoStart) {
            //spawn one instantly
            spawnCount = 1;

            //start timer for 5 seconds
            tickHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            // Without the timer the count is fixed: one rising sprite, or two sprites entering
            // from the right.
            if (mirror)
                spawnCount = 1;
            else
                spawnCount = 2;
        }

        this.context = context;
        bounds = new RectF(0, 0, width, height);

        startFrame = frame;

        loadSheet(context, resid, cols, rows);

        // Bounds and cells must already be set, or spawnSprite returns without adding.
        spawnSprite();
    }

    public void draw(Canvas canvas) {
        update();

        for (int i = 0; i < sprites.size(); i++) {
            sprites.get(i).draw(canvas, spriteSheet);
        }
    }

    private void update() {
        refresh();
    }

    public void increaseSpawnCount(int count) {
        spawnCount += count;
    }

    public void refresh() {

        // An offscreen removal is reported to the listener. A removed expired sprite is not
        // reported and is replaced if the list is below the target. Only one removal or spawn
        // happens per frame.
        if (FrameSpriteUtils.removeOffscreen(bounds, sprites)) {
            if (listener != null) {
                listener.onHit();
            }
        } else if (FrameSpriteUtils.removeExpired(sprites)) {
            if (sprites.size() < spawnCount) {
                spawnSprite();
            }
        } else if (sprites.size() < spawnCount) {
            spawnSprite();
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        // The lock is held only while handling the touch; draw and refresh do not take it.
        synchronized (this) {
            if (FrameSpriteUtils.markTouched(sprites, ev)) {
                // This can push the list above spawnCount, and refresh then adds no more until
                // removals bring it back below.
                spawnSprite();
                return true;
            }
            return false;
        }
    }

    private void spawnSprite() {
        // Before setup, or after release clears the cells, no sprite is made.
        if (bounds == null || cells == null || cells.size() <= 0) {
            return;
        }

        FrameSprite newSprite;

        if (mirror) {
            speed = 3;
            // Each spawn sets the speed to 3 for mirrored sprites and 2 otherwise, and always
            // passes size index 1. autoStart becomes the sprite's randomDirection flag, which
            // chooses its width share.
            newSprite = new FrameSprite(cells, bounds.width(), bounds.height(), 1, startFrame, autoStart, speed, mirror);
            sprites.add(newSprite);
        } else {
            speed = 2;
            newSprite = new FrameSprite(cells, bounds.width(), bounds.height(), 1, startFrame, autoStart, speed, mirror);
            sprites.add(newSprite);
        }
    }

    public void release() {
        // Removing the pending message stops the repeating tick, since only a handled tick queues
        // the next one.
        tickHandler.removeMessages(0);
        if (sprites != null) {
            sprites.clear();
        }

        if (cells != null) {
            cells.clear();
        }

        if (spriteSheet != null && !spriteSheet.isRecycled()) {
            spriteSheet.recycle();
        }

        // Requests a collection after the bitmap is recycled.
        System.gc();
    }

    /**
     * Load a bitmap from the corresponding Bitmap resource.
     */
    private void loadSheet(Context context, int resid, int cols, int rows) {
        spriteSheet = BitmapFactory.decodeResource(context.getResources(), resid);
        // Die Bitmap Grafik wird in Zeilen und Spalten aufgeteilt und in eine
        // Liste gespeichert

        float spriteWidth = spriteSheet.getWidth();
        float spriteHeight = spriteSheet.getHeight();
        float cellWidth = spriteWidth / cols;
        float cellHeight = spriteHeight / rows;

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {

                // Cells are stored row by row, so index = row × cols + col. For example, a 600×300
                // sheet with 3 columns and 1 row gives three 200×300 cells starting at x 0, 200
                // and 400.
                Rect cellRect = new Rect((int) (col * cellWidth),
                        (int) (row * cellHeight),
                        (int) (col * cellWidth + cellWidth),
                        (int) (row * cellHeight + cellHeight));

                cells.add(cellRect);
            }
        }
    }

    public void setListener(HitListener listener) {
        this.listener = listener;
    }

    public void setAutoMove(boolean autoMove) {
        this.autoMove = autoMove;
    }
}
