/*
 * Custom view that plays a sprite animation and redraws itself on a timer. setHitListener must be
 * called before init, because init hands the current listener to the new SpriteLayer. Each onDraw
 * then draws the layer and schedules the next frame SPEED milliseconds later. In game mode,
 * touches are passed to the layer and each hit result is reported to the listener.
 */
package com.pelrario.skeletoninphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.SpriteLayer;
import com.pelrario.skeletoninphone.util.HitListener;

public class AnimalCustomAnimationView extends View {
    private SpriteLayer animation;
    private int width,height;
    private boolean gameModeRunning=  true,typeGame;
    /**
     * Delay in ms between frames, 200 by default; a value set through setSPEED applies from the
     * next scheduled frame.
     */
    private long SPEED = 200;

    private HitListener hitListener;

    public long getSPEED() {
        return SPEED;
    }

    public AnimalCustomAnimationView(Context context) {
        super(context);
    }

    public AnimalCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimalCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimalCustomAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Builds a new SpriteLayer from the skeleton_roar drawable, sized to the given width and
     * height, and invalidate requests a draw with it.
     */
    public void init(int width,int height){
        this.width = width;
        this.height = height;

        animation = new SpriteLayer(true);
        animation.setListener(hitListener);
        animation.setup(getContext(), R.drawable.skeleton_roar,width, height, 12, 1, 12, false, true, false);

        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animation != null) {
            animation.draw(canvas);
        }
        // Scheduled on every draw, even before init when nothing is drawn, which keeps the redraw
        // loop running.
        postInvalidateDelayed(SPEED);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // k becomes 1 when the layer reports the touch as handled and 0 otherwise; for example, a
        // miss sends onSpeedChanged(0).
        int k = 0;
        if(typeGame){
            if (animation != null) {
                k+= animation.handleTouch(event) ? 1 : 0;
            }
            if(hitListener!= null){
                hitListener.onSpeedChanged(k);
            }
        }

        // Returning true for every event, in game mode or not, keeps later move and up events
        // coming to this view.
        return true;
    }
    public void stop(){
        if(animation != null){
            animation.release();
        }
    }

    public void setTypeGame(boolean typeGame) {
        this.typeGame = typeGame;
    }

    public void setHitListener(HitListener hitListener) {
        this.hitListener = hitListener;
    }

    public void setGameModeRunning(boolean gameModeRunning) {
        this.gameModeRunning = gameModeRunning;
        // Only reaches a layer that already exists; a value set before init is not passed to the
        // layer that init creates.
        if(animation != null){
            animation.setAutoMove(gameModeRunning);
        }
    }

    public void setSPEED(long SPEED) {
        this.SPEED = SPEED;
    }
}
