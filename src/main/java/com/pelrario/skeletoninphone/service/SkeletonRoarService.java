/*
 * Foreground service that waits a delay taken from settings, then covers the screen with an
 * overlay holding an AnimalCustomAnimationView and can play a roar clip. A start action posts the
 * delayed overlay and shows the ongoing notification. A stop action, or a null intent, drops the
 * notification, releases the roar and stops the service. The view reports back through
 * HitListener: onHit opens PrankNotificationActivity, stops the service and releases the roar, and
 * onDestroy stops the view and removes the overlay. The public static fields let code outside the
 * service read the values loadSettings last stored.
 */
package com.pelrario.skeletoninphone.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelrario.skeletoninphone.PrankNotificationActivity;
import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.util.HitListener;
import com.pelrario.skeletoninphone.util.Settings2;
import com.pelrario.skeletoninphone.view.AnimalCustomAnimationView;

@SuppressLint("NewApi")
public class SkeletonRoarService extends Service implements HitListener {
    /**
     * These defaults hold until loadSettings overwrites them when an overlay is shown, and every
     * instance shares them.
     */
    public static int screenHeight = 800;
    public static int size = 1;
    public static int speed = 1;
    public static int hitDelay = 10;
    /**
     * In ms, reread from settings on every non-null intent.
     */
    private int barkDelay;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Guards the start path, so a start arriving while the overlay is up neither posts another
     * overlay nor reposts the notification.
     */
    private boolean overlayShown;
    private AnimalCustomAnimationView animationView;
    /**
     * Null when no clip is held; playRoar sets it, and stopRoar or onHit release it.
     */
    private MediaPlayer roarPlayer;

    Handler delayHandler = new Handler();

    // Removes the overlay view when a message arrives
    private Handler viewRemover = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (windowManager != null && overlayView != null) {
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    overlayShown = false;
                }
            }
            return true;
        }
    });

    @Override
    public void onSpeedChanged(int speed) {
        animationView.setSPEED(50);
    }

    /**
     * stopSelf leads to onDestroy, which removes the overlay. The roar is released here because
     * onDestroy does not touch it.
     */
    @Override
    public void onHit() {
        showPrankActivity();
        stopSelf();

        if (roarPlayer != null) {
            roarPlayer.release();
            roarPlayer = null;
        }

    }

    private void showPrankActivity() {
        Intent intent = new Intent(this, PrankNotificationActivity.class);
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intentfromservice", true);
        startActivity(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            barkDelay = Settings2.getBarkDelayTime(this);
            if (intent.getAction().equals(ServiceActions.actionStartForeground)) {
                // The notification appears at once. The overlay and the roar wait barkDelay ms,
                // 30000 by default. A repeated start replaces a wait that is still pending.
                if (!this.overlayShown) {
                    delayHandler.removeMessages(0);
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable runs on the thread that created delayHandler, the
                            // service's main thread, where the window view is added.
                            showOverlay(getApplicationContext());
                            if (Settings2.isBark(getApplicationContext())) {
                                playRoar();
                            }
                        }
                    }, barkDelay);
                    showForegroundNotification();
                }
            } else if (intent.getAction().equals(ServiceActions.actionStopForeground)) {
                // Removing message 0 also drops a delayed overlay runnable that has not run yet,
                // so stopping during the wait shows nothing.
                stopForeground(true);
                stopRoar();
                stopSelf();
                delayHandler.removeMessages(0);
            }
        } else {
            // When the system recreates a START_STICKY service after killing it, the intent is
            // null, so such a restart ends up stopping the service.
            stopForeground(true);
            stopRoar();
            stopSelf();
            delayHandler.removeMessages(0);
        }
        return START_STICKY;
    }

    /**
     * Plays the clip once from a newly created player, which stays in roarPlayer until stopRoar or
     * onHit releases it.
     */
    private void playRoar() {
        this.roarPlayer = MediaPlayer.create(getApplicationContext(), R.raw.roar);
        this.roarPlayer.start();
    }

    public void stopRoar() {
        if (this.roarPlayer != null) {
            this.roarPlayer.release();
            roarPlayer = null;
        }
    }

    /**
     * With notifications turned off, the service is never promoted to the foreground, yet the
     * overlay timer still runs. FLAG_UPDATE_CURRENT replaces the extras of any earlier pending
     * intent with request code 0.
     */
    private void showForegroundNotification() {
        if (Settings2.isNotification(this)) {
            Intent notificationIntent = new Intent(this, PrankNotificationActivity.class);
            notificationIntent.putExtra("intentfromservice", true);
            notificationIntent.putExtra("com.pelrario.skeletoninphone.service.action.stopPrank", true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(notificationIcon()).setContentTitle(getString(R.string.app_name)).setOngoing(true).setAutoCancel(true).setContentIntent(pendingIntent).setContentText(getString(R.string.tap_to_stop));
            // Id 888 differs from SkeletonService's 101, so the two services' notifications do not
            // replace each other.
            startForeground(888, b.build());
        }
    }

    private int notificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icon_lollipop;
        }
        return R.mipmap.ic_launcher;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started; returning null refuses any binding.
        return null;
    }

    private void showOverlay(Context context) {
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        loadSettings();
        // Full screen, with no focus or touch, so input goes to the apps beneath; the layout flags
        // let it extend over the status and navigation areas.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = mInflater.inflate(R.layout.layout_animation_roar, null);

        this.animationView = (AnimalCustomAnimationView) this.overlayView.findViewById(R.id.animation_view);
        this.animationView.setClickable(false);
        this.animationView.setHitListener(this);
        // The measured size is known only after the first layout pass, so init waits for it. The
        // listener removes itself, so init runs once per overlay.
        this.animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SkeletonRoarService.this.animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = SkeletonRoarService.this.animationView.getMeasuredWidth();
                int height = SkeletonRoarService.this.animationView.getMeasuredHeight();
                SkeletonRoarService.this.animationView.init(width, height);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        this.windowManager.addView(this.overlayView, params);
        this.overlayShown = true;
    }

    /**
     * Must run after windowManager is assigned, since it reads the display metrics from it. Speed
     * maps to hitDelay as follows: above 2 gives 10, exactly 2 gives 20, and 1 or lower gives 30.
     * For example, speed 3 gives 10 and speed 0 gives 30.
     */
    private void loadSettings() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        size = Settings2.getSize(this);
        speed = Settings2.getSpeed(this);
        if (speed > 2) {
            hitDelay = 10;
        } else if (speed > 1) {
            hitDelay = 20;
        } else {
            hitDelay = 30;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the view before its window is removed; a removal error is printed, and
        // overlayShown is cleared either way.
        if (this.animationView != null) {
            this.animationView.stop();
        }
        if (!(this.windowManager == null || this.overlayView == null)) {
            try {
                this.windowManager.removeView(this.overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.overlayShown = false;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
