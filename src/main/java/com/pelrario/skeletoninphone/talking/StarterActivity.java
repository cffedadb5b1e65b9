/*
 * Shows the starter screen with a full-screen ad when one is loaded and a bottom banner, and lets
 * the user pick one of two modes before opening Player. Each mode button stores its number in
 * Player.type, then goes through the record-audio permission flow. Player starts only once the
 * permission is held: either at once, or from onRequestPermissionsResult after the user grants it
 * under request code 100. If the user refuses, a Snackbar offers a way to this app's system
 * settings page.
 */
package com.pelrario.skeletoninphone.talking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.FullScreenAds;
import com.pelrario.ads.AdBanner;
import com.pelrario.skeletoninphone.R;

public class StarterActivity extends AppCompatActivity {
    private final String tag = "KM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.starter);

        // A loaded full-screen ad is shown on entry; if none has loaded yet, nothing waits for it.
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();

        LinearLayout adContainerBottom = (LinearLayout) findViewById(R.id.adViewBottom);
        AdBanner.loadBanner(adContainerBottom, this);

    }

    @Override
    public void onBackPressed() {

        // The same ad check runs before leaving, then super carries out the default back
        // behaviour.
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();

        super.onBackPressed();
    }

    /**
     * Bound as a click handler (it takes the clicked View); it sets Player.type before the
     * permission flow, so the value is in place before Player can be started (1 here, 2 in
     * setType2).
     */
    public void setType1(View view) {
        Player.type = 1;
        requestRecordAudio(100);
    }

    public void setType2(View view) {
        Player.type = 2;
        requestRecordAudio(100);
    }

    /**
     * On API 23 (M) and above, a missing permission leads to a rationale or a request, and the
     * answer arrives later in onRequestPermissionsResult. Below M, permissions are granted at
     * install, so Player starts at once.
     */
    private void requestRecordAudio(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // True when the user refused before, so the Snackbar waits indefinitely until the
                // user taps its action.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    // Provide an additional rationale to the user. This would happen if the user denied the
                    // request previously, but didn't check the "Don't ask again" checkbox.

                    Snackbar.make(findViewById(R.id.linearlayout_main),
                            R.string.record_permissions_not_granted , Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.done, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the action asks again with the same request code, so
                                    // the answer lands in the case 100 branch below.
                                    android.support.v4.app.ActivityCompat.requestPermissions(StarterActivity.this,
                                            new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                                }
                            }).show();

                } else {
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                        android.support.v4.app.ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                requestCode);

                    }
                }
            } else {
                startPlayer();
            }
        } else {
            startPlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 100, the one requestRecordAudio is called with, is handled; any other code
        // goes straight to super.
        switch (requestCode) {
            case 100: {

                // Reads the current permission state instead of grantResults, so a cancelled
                // request with an empty result array counts as not granted.
                if (hasRecordPermission()) {
                    startPlayer();

                } else {
                    // Denied: the action sends the user to this app's settings page to grant the
                    // permission by hand.
                    Snackbar.make(findViewById(R.id.linearlayout_main),
                            R.string.record_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(StarterActivity.this);

                                }})
                            .show();
                }

                break;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static so any Activity can open the system details screen for its own package;
     * FLAG_ACTIVITY_NEW_TASK puts that screen in its own task.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

    }


    private void startPlayer() {
        // Starts Player with no extras; the chosen mode travels through the static Player.type
        // instead.
        Intent intent = new Intent(this, Player.class);
        startActivity(intent);
    }

    private boolean hasRecordPermission() {
        // With no IPC call in progress, checkCallingOrSelfPermission checks this app's own grant.
        return checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

}
