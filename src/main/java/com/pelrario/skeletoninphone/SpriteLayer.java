/*
 * Owns one sprite sheet cut into cells and the list of DogSprite figures drawn from it. setup must
 * run first: it stores the screen size, slices the sheet, optionally starts the tick timer and
 * roar sound, and spawns the first sprite. Each draw calls refresh, which removes or adds at most
 * one sprite, and then paints every sprite. handleTouch launches a touched sprite, plays the roar
 * and adds another. release stops the timer and frees the player, lists and bitmap.
 */
package com.pelrario.skeletoninphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.pelrario.skeletoninphone.util.HitListener;
import com.pelrario.skeletoninphone.util.Settings2;

import java.util.ArrayList;
import java.util.List;

public class SpriteLayer {

    /**
     * Handler that raises the speed and the spawn count every 5 seconds
     */
    private Handler tickHandler = new Handler(new Handler.Callback() {

        // Each tick raises the speed and the target count by one, but only sprites spawned
        // afterwards use the new speed. For example, with autoStart the first tick comes after 500
        // ms and gives speed 7 and count 2; the next comes 5 s later and gives 8 and 3.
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
    private float speed = 6;
    private HitListener listener;
    private Bitmap spriteSheet;
    private Context context;
    private List<Rect> cells = new ArrayList<Rect>();
    private List<DogSprite> sprites = new ArrayList<DogSprite>();
    private int startFrame = -1;
    private RectF bounds;
    /**
     * Passed to DogSprite as its prank flag; refresh also reports a finished sprite to the
     * listener instead of respawning.
     */
    private boolean finishOnClear;
    private boolean autoStart;
    private int spawnCount = 1;
    private MediaPlayer roarPlayer;
    private boolean autoMove = true;
    private boolean trick;
    private boolean soundEnabled;
    /**
     * Passed to DogSprite as its looping flag.
     */
    private boolean mirror;

    public SpriteLayer() {
    }

    public SpriteLayer(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setup(Context context, int resid, int width, int height, int cols, int rows, int frame, boolean autoStart, boolean finishOnClear, boolean mirror) {
        this.finishOnClear = finishOnClear;

        this.mirror = mirror;
        this.autoStart = autoStart;

        // The first tick is queued before the sheet is loaded, but it only changes counters, so
        // spawning still depends on setup finishing.
        if (this.autoStart) {
            spawnCount = 1;

            tickHandler.sendEmptyMessageDelayed(0, 500);
        }

        this.context = context;
        bounds = new RectF(0, 0, width, height);
        startFrame = frame;

        loadSheet(context, resid, cols, rows);

        if (finishOnClear) {
            spawnCount = 1;
        }

        if (Settings2.isBark(context)) {
            // The player is created only when the setting and the constructor flag both allow it;
            // otherwise roarPlayer stays null and touches are silent.
            if (soundEnabled) {
                roarPlayer = MediaPlayer.create(context, R.raw.roar);
            }
        }

        // Bounds and cells must be ready before this call, because spawnSprite returns early
        // without them.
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

        // Order of priority: an offscreen removal is reported to the listener, otherwise a
        // finished sprite is removed, otherwise the list is topped up. Only one of these happens
        // per frame, so the count grows by at most one sprite each frame.
        if (DogUtils.removeOffscreen(bounds, sprites)) {
            if (listener != null)
                listener.onHit();
        } else if (DogUtils.removeExpired(sprites)) {

            if (finishOnClear) {
                if (listener != null)
                    listener.onHit();
            } else if (sprites.size() < spawnCount) {
                spawnSprite();
            }
        } else if (sprites.size() < spawnCount) {
            spawnSprite();
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        // Only this method holds this object's lock; draw and refresh do not take it.
        synchronized (this) {
            if (DogUtils.markTouched(sprites, ev)) {
                if (roarPlayer != null) {
                    roarPlayer.start();
                }
                // The added sprite can raise the list above spawnCount, and refresh then adds none
                // until removals bring it back below.
                spawnSprite();
                return true;
            }

            return false;
        }
    }

    private void spawnSprite() {
        // Before setup, or after release clears the cells, this returns without adding a sprite.
        if (bounds == null || cells == null || cells.size() <= 0)
            return;

        // autoStart becomes the sprite's game flag, finishOnClear its prank flag, trick its
        // wallpaper flag and mirror its looping flag, and the size comes from the saved setting.
        DogSprite newSprite = new DogSprite(cells, bounds.width(), bounds.height(), Settings2.getSize(context), startFrame, autoStart, speed, finishOnClear, trick, mirror);
        newSprite.setListener(listener);

        sprites.add(newSprite);
    }

    public void release() {
        // Removing the pending tick ends the repeating timer, since each tick queues the next one.
        tickHandler.removeMessages(0);
        if (roarPlayer != null) {
            roarPlayer.release();
            roarPlayer = null;
        }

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
                // Cells are stored row by row, so index = row × cols + col. For example, a
                // 1000×400 sheet with 5 columns and 2 rows gives 200×200 cells, and index 6 is
                // (200, 200, 400, 400). Edges are cut to whole pixels.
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
