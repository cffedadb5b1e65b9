/*
 * Live wallpaper that paints a background bitmap and up to three sprite layers onto the wallpaper
 * surface, redrawing on a Handler loop. drawFrame reposts itself after frameDelay ms while the
 * engine is visible. Visibility changes start or cancel the loop, and on showing they reread the
 * two wallpaper settings, reloading the background or the sprites only when the stored value
 * differs. onSurfaceChanged records the size, sets up sprites for it and builds the destination
 * rectangle; onSurfaceDestroyed stops the loop and frees the layers and the bitmap.
 */
package com.pelrario.skeletoninphone.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.SpriteLayerLite;
import com.pelrario.skeletoninphone.util.Settings2;

public class MyWallpaperService extends WallpaperService {


    /**
     * Each call builds a fresh engine with its own frame loop, layers and background bitmap.
     */
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {
        /**
         * The constructor and sprite level 1 set 40 ms, and sprite level 2 sets 50 ms. That is
         * about 25 or 20 frames per second.
         */
        private long frameDelay = SkeletonService.hitDelay;
        /**
         * Layers are drawn in the order sprite, secondarySprite, extraSprite, so a later layer
         * paints over an earlier one.
         */
        private final SpriteLayerLite sprite = new SpriteLayerLite();
        private final SpriteLayerLite secondarySprite = new SpriteLayerLite();
        /**
         * Created while the engine is constructed, so frameTask and every repost run on that
         * thread's looper.
         */
        private final Handler handler = new Handler();
        private final Runnable frameTask = new Runnable() {
            public void run() {
                WallpaperEngine.this.drawFrame();
            }
        };
        private Bitmap background;
        private int backgroundId;

        int height;
        private SpriteLayerLite extraSprite = new SpriteLayerLite();
        /**
         * Full-surface destination for the background; it stays null until the first
         * onSurfaceChanged, and drawFrame skips the background until then.
         */
        private RectF screenRect;
        private boolean visible = true;
        private int width;

        /**
         * Level last applied by setupSprites; reloadIfChanged compares the stored setting against
         * it to decide whether to rebuild.
         */
        private int spriteLevel;

        public WallpaperEngine() {
            // The first frame is queued before any surface size is known; drawFrame copes because
            // it checks for a null canvas and a null screenRect.
            this.handler.post(this.frameTask);
            this.frameDelay = 40;

            loadBackground();
        }

        private void loadBackground() {
            // The old bitmap is recycled before a new one is decoded, so a reload holds only one
            // background in memory.
            if (this.background != null && !this.background.isRecycled()) {
                this.background.recycle();
            }
            backgroundId = Settings2.getSnakeWallpaperBackgroundCount(MyWallpaperService.this);
            // backgroundId keeps the raw setting, so reloadIfChanged can spot a change. Setting 1
            // and any value outside 1 to 3 both decode background1; for example, 0 or 4 gives
            // background1.
            switch (backgroundId) {

                case 1:
                    this.background = BitmapFactory.decodeResource(MyWallpaperService.this.getResources(), R.drawable.background1);
                    break;
                case 2:
                    this.background = BitmapFactory.decodeResource(MyWallpaperService.this.getResources(), R.drawable.background_2);
                    break;
                case 3:
                    this.background = BitmapFactory.decodeResource(MyWallpaperService.this.getResources(), R.drawable.background3);
                    break;
                default:
                    this.background = BitmapFactory.decodeResource(MyWallpaperService.this.getResources(), R.drawable.background1);

                    break;

            }

        }

        /**
         * Hiding cancels the pending frame, and drawFrame's visible test keeps a frame already
         * running from reposting.
         */
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                reloadIfChanged();
                this.handler.post(this.frameTask);
                return;
            }
            this.handler.removeCallbacks(this.frameTask);
        }


        /**
         * Only values that differ from the ones last loaded cause work, so showing the wallpaper
         * again with unchanged settings decodes nothing.
         */
        private void reloadIfChanged() {

            int newBackgroundId = Settings2.getSnakeWallpaperBackgroundCount(MyWallpaperService.this);
            int newSpriteLevel = Settings2.getSnakeWallpaperCount(MyWallpaperService.this);

            if (newBackgroundId != backgroundId) {
                loadBackground(); // reload background
            }

            if (newSpriteLevel != spriteLevel) {
                setupSprites(); // reload sprite
            }
        }

        /**
         * Everything freed here is rebuilt by onSurfaceChanged when a new surface arrives.
         */
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            this.handler.removeCallbacks(this.frameTask);
            if (this.sprite != null) {
                this.sprite.release();
            }
            if (this.secondarySprite != null) {
                this.secondarySprite.release();
            }
            if (this.extraSprite != null) {
                extraSprite.release();
            }
            if (this.background != null && !this.background.isRecycled()) {
                this.background.recycle();
                this.background = null;
                System.gc();
            }
            System.gc();
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Width and height must be stored before setupSprites, which passes them to each
            // layer's setup.
            this.width = width;
            this.height = height;

            setupSprites();

            loadBackground();


            this.screenRect = new RectF(0.0f, 0.0f, this.width, this.height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * Rebuilds the layers from the current level whatever the previous one was. frameDelay is
         * set here too, so a level change also changes the frame rate.
         */
        private void setupSprites() {
            // Release old sprites first
            if (sprite != null) {
                sprite.release();
            }
            if (secondarySprite != null) {
                secondarySprite.release();
            }
            if (extraSprite != null) {
                extraSprite.release();
            }

            spriteLevel = Settings2.getSnakeWallpaperCount(MyWallpaperService.this);

            // Every layer was released above. A level other than 1 or 2 leaves them all without a
            // new setup. Level 1 draws every 40 ms and level 2 every 50 ms.
            if (spriteLevel == 1) {
                frameDelay = 40;
                // Level 1: single skeleton sprite
                sprite.setup(MyWallpaperService.this, R.drawable.sprite_skelation, width, height, 6, 5, 30, false);
            } else if (spriteLevel == 2) {
                // Level 2: climbing skeleton sprite
                frameDelay = 50;
                sprite.setupWithMirror(MyWallpaperService.this, R.drawable.sprite_skelation_climb_2, width, height, 6, 5, 30, false, true);
            }
        }

        /**
         * Each frame clears to black, then stretches the whole background into screenRect and
         * draws each layer over it.
         */
        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);

                    if (this.background != null && !this.background.isRecycled() && this.screenRect != null) {
                        canvas.drawBitmap(this.background, null, this.screenRect, null);
                    }
                    if (this.sprite != null) {
                        this.sprite.draw(canvas);
                    }

                    if (this.secondarySprite != null) {
                        this.secondarySprite.draw(canvas);
                    }
                    if (extraSprite != null) {
                        extraSprite.draw(canvas);
                    }
                }
            } finally {
                // The canvas is posted only when one was obtained; the finally block still posts
                // it if a draw throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first leaves at most one frameTask queued, even when onVisibilityChanged
            // has just posted one, so two loops never run side by side.
            this.handler.removeCallbacks(this.frameTask);
            if (this.visible) {
                this.handler.postDelayed(this.frameTask, this.frameDelay);
            }
        }
    }
}
