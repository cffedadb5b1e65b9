/*
 * Setup screen for the skeleton prank. It loads the hissing, notification and mode settings from
 * Settings2, saves each change at once, and starts or stops SkeletonService. Choosing a mode while
 * the service runs stops it and queues a restart on delayedRefreshHandler, which startStopSkeleton
 * also checks and clears. Starting the prank sets RESULT_OK and finishes, and the hub screen then
 * closes as well.
 */
package com.pelrario.skeletoninphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dexati.adclient.FullScreenAds;
import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.util.Settings2;

public class SetUpSkeletonActivity extends AppCompatActivity {

    /**
     * These are the mode buttons. For modes 1 and 2 exactly one of them shows its enabled image,
     * and they are only drawn through applyMode.
     */
    private ImageView walkingImage, crawlingImage;

    SwitchCompat notificationToggle, hissingSoundToggle;

    // Restarts the skeleton service after it was stopped to apply a new mode
    private Handler delayedRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler runs on the main thread's looper, because it is built without an
            // explicit looper while the activity is being constructed.
            Intent intent = new Intent(SetUpSkeletonActivity.this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStartForeground);
            startService(intent);
            // Returning true marks the message as handled, so no further handling runs.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_skeleton);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_set_up_ant);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        walkingImage = (ImageView) findViewById(R.id.imageview_1);
        crawlingImage = (ImageView) findViewById(R.id.imageview_2);

        hissingSoundToggle = (SwitchCompat) findViewById(R.id.enableHissingSoundToggle);
        // The switch is set before its listener is attached, so loading the saved value does not
        // write it back.
        hissingSoundToggle.setChecked(Settings2.isHissing(this));
        hissingSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Settings2.setHissing(SetUpSkeletonActivity.this, isChecked);
            }
        });

        notificationToggle = (SwitchCompat) findViewById(R.id.showNotificationToggle);
        notificationToggle.setChecked(Settings2.isNotification(this));
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Settings2.setNotification(SetUpSkeletonActivity.this, isChecked);
            }
        });

        setStartStopText(findViewById(R.id.startSnakeAnnimationButton));
        // This redraws the saved mode. If the service is already running, it also triggers the
        // stop-and-restart in applyMode.
        applyMode(Settings2.getSnakeInSnakePrankCount(this));

        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown and the back press still goes on to close this screen.
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigates to this activity's parent, then the item still reaches super.
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSelection1(View view) {
        // The choice is persisted first, then the images are redrawn and a running service is
        // restarted.
        Settings2.setSnakeInSnakePrankCount(this, 1);
        applyMode(1);
    }

    public void onSelection2(View view) {
        Settings2.setSnakeInSnakePrankCount(this, 2);
        applyMode(2);
    }

    public void startStopSkeleton(View view) {
        // A restart still queued by applyMode counts as running, and stopping cancels it.
        if (isServiceRunning(SkeletonService.class) || delayedRefreshHandler.hasMessages(0)) {
            delayedRefreshHandler.removeMessages(0);
            ((Button) view).setText(getString(R.string.start));
            toggleSkeletonService(false);
        } else {
            ((Button) view).setText(getString(R.string.stop));
            toggleSkeletonService(true);
            // The result carries this screen's own launch intent. PrankNotificationActivity
            // finishes itself when request code 101 or 102 returns.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    public void setStartStopText(View view) {
        // Only the live service counts here. A restart queued by applyMode is not checked, unlike
        // in startStopSkeleton.
        if (isServiceRunning(SkeletonService.class)) {
            ((Button) view).setText(getString(R.string.stop));
        } else {
            ((Button) view).setText(getString(R.string.start));
        }
    }


    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches go through startService, and the action, not the call, selects start or stop.
     */
    public void toggleSkeletonService(boolean isRunning) {
        if (isRunning) {
            Intent intent = new Intent(this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStartForeground);
            startService(intent);
        } else {
            Intent intent = new Intent(this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStopForeground);
            startService(intent);
        }
    }

    private void applyMode(int mode) {
        // Both images are reset first, so a mode other than 1 or 2 leaves neither shown as
        // enabled.
        walkingImage.setImageResource(R.drawable.btn_walkingskeleton_disable);
        crawlingImage.setImageResource(R.drawable.btn_crawlingskeleton_disable);
        switch (mode) {
            case 1:
                walkingImage.setImageResource(R.drawable.btn_walkingskeleton_enable);
                break;
            case 2:
                crawlingImage.setImageResource(R.drawable.btn_crawlingskeleton_enable);
                break;
        }

        // The service is stopped now and started again 1000 ms later by delayedRefreshHandler.
        // Each call queues its own restart, so repeated taps restart it repeatedly. Tapping stop
        // removes them.
        if (isServiceRunning(SkeletonService.class)) {
            Intent intent = new Intent(this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStopForeground);
            startService(intent);
            delayedRefreshHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
