/*
 * Foreground service that shows a full-screen overlay holding a CustomAnimationView as soon as the
 * start action arrives, and records in preferences whether the prank is running. The start action
 * saves service_running as true, adds the overlay once and shows the notification. The stop action
 * saves false, drops the notification and stops the service, and its onDestroy stops the view and
 * removes the overlay. loadSettings publishes the screen height, size, speed and hitDelay in
 * static fields, and MyWallpaperService takes hitDelay as its first frame delay.
 */
package com.pelrario.skeletoninphone.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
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

import com.pelrario.skeletoninphone.CustomAnimationView;
import com.pelrario.skeletoninphone.PrankNotificationActivity;
import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.util.Settings2;

@SuppressLint("NewApi")
public class SkeletonService extends Service {

    /**
     * These defaults hold until loadSettings runs. Being static, they keep the values from the
     * last overlay shown for as long as the process lives.
     */
    public static int hitDelay = 10;
    public static int screenHeight = 800;
    public static int size = 1;
    public static int speed = 1;
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Keeps a repeated start action from adding a second overlay window.
     */
    private boolean overlayShown;
    private CustomAnimationView animationView;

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
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The constant is compared first, so an intent with no action matches neither branch
            // and only returns START_STICKY. "service_running" tells BootReceiver whether to
            // start the prank again after a reboot.
            if (ServiceActions.actionStartForeground.equals(intent.getAction())) {
                // commit writes synchronously, so the flag is stored before the overlay is added.
                getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putBoolean("service_running", true).commit();
                if (!this.overlayShown) {
                    showOverlay(getApplicationContext());
                }
                // Runs on every start, even when the overlay is already up; posting again with the
                // fixed id 101 replaces the earlier notification.
                showForegroundNotification();
            } else if (ServiceActions.actionStopForeground.equals(intent.getAction())) {
                getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit().putBoolean("service_running", false).commit();
                stopForeground(true);
                stopSelf();
            }
        } else {
            // A null intent, as sent when a sticky service is recreated, stops the service but
            // leaves service_running as last saved, so BootReceiver still acts on that value.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private void showForegroundNotification() {
        // With notifications turned off, the service is never promoted to the foreground, but the
        // overlay is still shown.
        if (Settings2.isNotification(this)) {
            Intent notificationIntent = new Intent(this, PrankNotificationActivity.class);
            notificationIntent.putExtra("com.pelrario.skeletoninphone.service.action.stopPrank", true);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(notificationIcon()).setContentTitle(getString(R.string.app_name)).setOngoing(true).setAutoCancel(true).setContentIntent(pendingIntent).setContentText(getString(R.string.tap_to_stop));
            startForeground(101, b.build());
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
        return null;
    }

    private void showOverlay(Context context) {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        loadSettings();
        // The window type is TYPE_SYSTEM_ERROR here and TYPE_SYSTEM_OVERLAY in
        // SkeletonRoarService; the flags are the same. The window fills the screen and takes no
        // focus or touch.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = mInflater.inflate(R.layout.layout_animation, null);
        animationView = (CustomAnimationView) overlayView.findViewById(R.id.animation_view);
        animationView.setClickable(false);
        // init needs the measured size, which exists only after the first layout. The listener
        // removes itself, so init runs once per overlay.
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = animationView.getMeasuredWidth();
                int height = animationView.getMeasuredHeight();
                animationView.init(width, height);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        windowManager.addView(overlayView, params);
        overlayShown = true;
    }

    /**
     * Reads the display through windowManager, so it must follow its assignment. Speed above 2
     * gives a hitDelay of 10, exactly 2 gives 20, and anything else gives 30. For example, the
     * default speed 1 gives 30.
     */
    private void loadSettings() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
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
        if (animationView != null) {
            animationView.stop();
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
