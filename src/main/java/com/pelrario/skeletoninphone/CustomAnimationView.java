/*
 * Overlay view that plays a sprite animation and, if switched on, a looping sound. init picks the
 * sprite sheet and the sound from Settings2, and it must run before anything is drawn. onDraw then
 * draws the current frame and books the next redraw, so frames keep coming at the
 * SkeletonService.hitDelay pace. stop ends the sound and releases the sprite layer.
 */
package com.pelrario.skeletoninphone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pelrario.skeletoninphone.audio.AudioPlayer;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.util.Settings2;

/**
 * Draws the skeleton prank's overlay: the walking (mode 1) or climbing (mode 2) skeleton, redrawn
 * every SkeletonService.hitDelay milliseconds, with the looping sound while it is switched on.
 */
public class CustomAnimationView extends View {
    private SpriteLayerLite animation;
    private AudioPlayer hissingPlayer;

    public CustomAnimationView(Context context) {
        super(context);
    }

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(int width, int height) {
        animation = new SpriteLayerLite();
        // A stored value of 2 picks the climbing sheet, drawn through the mirroring setup; every
        // other value falls back to the walking sheet.
        if (Settings2.getSnakeInSnakePrankCount(getContext()) == 2) {
            animation.setupWithMirror(getContext(), R.drawable.sprite_skelation_climb_2, width, height, 6, 5, 30, false, true);
        } else {
            animation.setup(getContext(), R.drawable.sprite_skelation, width, height, 6, 5, 30, false);
        }

        if (Settings2.isHissing(getContext())) {
            hissingPlayer = new AudioPlayer(getContext(), R.raw.hissing);
            hissingPlayer.startLooping();
        }
        // Triggers the first onDraw, which starts the redraw chain.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation != null) {
            animation.draw(canvas);
        }
        // The next redraw is booked even while animation is null, so the chain keeps running
        // before init.
        postInvalidateDelayed(SkeletonService.hitDelay);
    }

    public void stop() {
        if (hissingPlayer != null) {
            hissingPlayer.stop();
        }
        if (animation != null) {
            animation.release();
        }
    }
}
