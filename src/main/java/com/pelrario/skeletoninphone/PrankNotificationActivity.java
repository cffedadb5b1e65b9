/*
 * Hub screen for the two skeleton pranks. On opening, it stops whichever prank service is running
 * and offers the other prank. refreshServiceState sets fromService from the running service. That
 * flag then drives the icon and texts, and which setup screen startPrank and startStopPrank open.
 * The launch methods ask for the draw-over-other-apps permission on API 23 and later before
 * opening SkeletonlRoarActivity or SetUpSkeletonActivity for a result. onActivityResult closes
 * this screen when any of those request codes comes back. A cross-promotion banner is filled from
 * four parallel ten-entry lists.
 */
package com.pelrario.skeletoninphone;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.CrossPromoBanner;
import com.dexati.adclient.FullScreenAds;
import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonRoarService;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.talking.StarterActivity;

public class PrankNotificationActivity extends AppCompatActivity {

    /**
     * True when the roar prank was the one running on entry, and false otherwise, including when
     * no prank service runs. It selects which prank this screen offers next.
     */
    private boolean fromService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skeleton_prank_notification);
        // This is read before refreshServiceState, which may overwrite it. The toolbar title
        // chosen just below still follows this intent value, while the icon and texts later follow
        // the refreshed one.
        fromService = getIntent().getBooleanExtra("intentfromservice", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (fromService) {
            getSupportActionBar().setTitle(R.string.roar_titile);
        } else {
            getSupportActionBar().setTitle(R.string.title_skeleton_in_phone_prank);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // This must run before the icon and texts are set, since it can flip fromService. For
        // example, with SkeletonService running, the flag becomes false and the roar icon and roar
        // text are shown.
        refreshServiceState();
        if (fromService) {
            ((FloatingActionButton) findViewById(R.id.dogprank)).setImageResource(R.drawable.ic_skeletoninphone);
            ((TextView) findViewById(R.id.textgorillaprank)).setText(R.string.title);
            ((TextView) findViewById(R.id.toptext)).setText(R.string.title_pop);
        } else {
            ((FloatingActionButton) findViewById(R.id.dogprank)).setImageResource(R.drawable.ic_roarskeleton);
            ((TextView) findViewById(R.id.textgorillaprank)).setText(R.string.text_roar_prank);
            ((TextView) findViewById(R.id.toptext)).setText(R.string.text_in_phone);
        }
        // If SkeletonService is still running, this sends it one more stop action. The view
        // argument is not read.
        setStartStopText(findViewById(R.id.startSnakeAnnimationButton));

        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();

        // Cross-promotion of other prank apps
        LinearLayout layout = (LinearLayout)findViewById(R.id.adViewBottom);
        // Index i here must match prankIds[i], prankTitles[i] and prankPackages[i]. All four lists
        // hold ten entries in the same order.
        Integer[] appIcons = new Integer[10];
        appIcons[0] = R.drawable.lionfinger;
        appIcons[1] = R.drawable.makeghost;
        appIcons[2] = R.drawable.sharkprank;
        appIcons[3] = R.drawable.skeletonphoto;
        appIcons[4] = R.drawable.cutpaste;
        appIcons[5] = R.drawable.callerlocation;
        appIcons[6] = R.drawable.lionprank;
        appIcons[7] = R.drawable.snakephone;
        appIcons[8] = R.drawable.ghostprank;
        appIcons[9] = R.drawable.tigerinphone;
        CrossPromoBanner.load(getApplication(), layout, 6, prankIds, prankTitles,
                prankPackages, appIcons);
    }

    @Override
    public void onBackPressed() {
        // When the exit ad is shown, super.onBackPressed is not called, so this path does not
        // finish the activity itself.
        if (FullScreenAds.shouldShowOnExit(getApplication())) {
            FullScreenAds.showOnExit(this);
        } else
            super.onBackPressed();
    }

    /**
     * These lists are static, so they exist before onCreate reads them even though they are
     * declared below it.
     */
    private static String[] prankIds = {"lionfinger", "makeghost", "sharkprank", "skeletonphoto", "cutpaste", "callerlocation", "lionprank", "snakephone", "ghostprank", "tigerinphone"};

    private static String[] prankTitles = {"Lion Finger Eater", "Ghost Booth", "Shark in Phone", "Skeleton in Photo", "Cut Paste Photos", "Caller Location", "Lion in Phone Prank", "Snake in Phone", "Ghost in Phone", "Tiger in Phone"};

    private static String[] prankPackages = {"com.pelrario.lionfingereater", "com.pelrario.makemeghost", "com.pelrario.sharkinphone", "com.pelrario.skeletonphoto", "com.km.cutpaste.util", "com.mah.calldetailscreen", "com.pelrario.lionInPhonePrank", "com.pelrario.snakeprank", "com.pelrario.ghostprank", "com.pelrario.tigerinphoneprank"};

    /**
     * This only stops SkeletonService when it is running. The view is unused.
     */
    public void setStartStopText(View view) {
        if (isServiceRunning(SkeletonService.class)) {
            setSkeletonServiceRunning(false);
        }
    }

    // Stops the running prank service and remembers which prank it was
    public void refreshServiceState() {
        if (isServiceRunning(SkeletonService.class)) {
            fromService = false;
            // Passing false stops both prank services, not only SkeletonService.
            updateSkeletonServices(false);
        } else if (isServiceRunning(SkeletonRoarService.class)) {
            fromService = true;
            stopRoarService();
        }
    }

    /**
     * The services receive stop as an intent action through startService, so this call delivers a
     * command rather than starting a new prank.
     */
    public void stopRoarService() {
        Intent intent = new Intent(this, SkeletonRoarService.class);
        intent.setAction(ServiceActions.actionStopForeground);
        startService(intent);
    }

    /**
     * true sends start to SkeletonService only. false sends stop to both SkeletonService and
     * SkeletonRoarService.
     */
    public void updateSkeletonServices(boolean condition) {
        if (condition) {
            Intent intent = new Intent(this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStartForeground);
            startService(intent);
        } else {
            Intent intent = new Intent(this, SkeletonService.class);
            intent.setAction(ServiceActions.actionStopForeground);
            startService(intent);
            Intent roarIntent = new Intent(this, SkeletonRoarService.class);
            roarIntent.setAction(ServiceActions.actionStopForeground);
            startService(roarIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up opens MainActivity and finishes this screen, then the item still falls through to
        // super.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 100 and 400 open the matching setup screen only if overlay drawing is allowed by
        // now. On API below 23, or without the permission, nothing opens. Any other code only
        // reaches super.
        switch (requestCode) {
            case 100:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(this, SkeletonlRoarActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }
                break;

            case 400:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(this, SetUpSkeletonActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * fromService true opens the roar setup with code 103, and false opens the skeleton setup with
     * 102. This is the opposite pairing from startPrank.
     */
    public void startStopPrank(View view) {
        if (fromService) {
            Intent intent = new Intent(this, SkeletonlRoarActivity.class);
            startActivityForResult(intent, 103);
        } else {
            Intent intent = new Intent(this, SetUpSkeletonActivity.class);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Matches by fully qualified class name over the list ActivityManager returns.
     * Integer.MAX_VALUE asks for no limit on the list length.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void setSkeletonServiceRunning(boolean isRunning) {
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

    public void onClickSetWallpaper(View view) {
        Intent intent = new Intent(this, SkeletonWallpaperActivity.class);
        startActivity(intent);
    }

    public void onClickTalkingAnt(View view) {
        Intent i = new Intent(PrankNotificationActivity.this, StarterActivity.class);
        startActivity(i);
    }

    /**
     * fromService true launches the skeleton prank and false launches the roar prank, so this
     * offers the prank that was not running on entry.
     */
    public void startPrank(View view) {
        if (fromService) {
            launchSkeletonPrank();
        } else
            launchRoarPrank();
    }

    public void launchRoarPrank() {
        // On API 23+ without overlay permission, the system settings page for this package opens
        // under the same request code 100. Its return therefore also finishes this screen through
        // onActivityResult, and this path does not go on to open the roar setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, 100);
            } else {
                Intent intent = new Intent(this, SkeletonlRoarActivity.class);
                startActivityForResult(intent, 100);
            }
        } else {
            Intent intent = new Intent(this, SkeletonlRoarActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    public void launchSkeletonPrank() {
        // Same flow as launchRoarPrank, using request code 101 and SetUpSkeletonActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, 101);
            } else {
                Intent intent = new Intent(this, SetUpSkeletonActivity.class);
                startActivityForResult(intent, 101);
            }
        } else {
            Intent intent = new Intent(this, SetUpSkeletonActivity.class);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 to 103 all finish this screen, whatever resultCode and data hold, for example
        // after the permission page or a setup screen returns. Other codes leave the screen open.
        if (requestCode == 100) {
            finish();
        } else if (requestCode == 101) {
            finish();
        } else if (requestCode == 102) {
            finish();
        } else if (requestCode == 103) {
            finish();
        }
    }
}
