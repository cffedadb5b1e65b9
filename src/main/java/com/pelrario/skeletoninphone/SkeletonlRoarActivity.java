/*
 * Roar prank setup: it shows and edits the bark sound switch and the bark delay, both kept in
 * Settings2. onClickSave then starts SkeletonRoarService, or stops it if it is already running.
 * The delay is one of 0, 30000 or 60000 ms, shown as a label and picked in a three-option dialog.
 * Starting the service sets RESULT_OK and finishes, and PrankNotificationActivity closes itself
 * when this screen returns.
 */
package com.pelrario.skeletoninphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dexati.adclient.FullScreenAds;
import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonRoarService;
import com.pelrario.skeletoninphone.util.Settings2;

public class SkeletonlRoarActivity extends AppCompatActivity {

    SwitchCompat barkSoundToggle;
    private TextView barkDelayText;
    /**
     * Set only in onClickSave from the live service check, where it chooses between stop and
     * start.
     */
    private boolean roarServiceRunning;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skeleton_roar_prank);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.roar_titile);

        barkSoundToggle = (SwitchCompat) findViewById(R.id.enableBarkSoundToggle);
        // The switch is checked before the listener is attached, so the initial value is not saved
        // again.
        barkSoundToggle.setChecked(Settings2.isBark(this));
        barkSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings2.setBarkEnabled(SkeletonlRoarActivity.this, isChecked);
            }
        });

        barkDelayText = (TextView) findViewById(R.id.dogBarkText);
        int delayTime = Settings2.getBarkDelayTime(this);
        // Only the three known delays set a label. Any other stored value keeps the layout's
        // default text.
        if (delayTime == 0) {
            barkDelayText.setText(R.string.immediately);
        } else if (delayTime == 30000) {
            barkDelayText.setText(R.string.in30seconds);
        } else if (delayTime == 60000) {
            barkDelayText.setText(R.string.in_1_min);
        }

        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
    }

    @Override
    public void onBackPressed() {
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
        super.onBackPressed();
    }

    public void onDelayTime(View v) {
        // A new dialog is built on each tap, and cancel dismisses it without saving anything.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_timechooser);
        dialog.setTitle(R.string.text_roar);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        int delayTime = Settings2.getBarkDelayTime(this);
        // Integer division picks the button: 0 gives 0 (first), 30000 gives 1 and 60000 gives 2.
        // For example, 45000 gives 1, which checks the second button. Results above 2 check
        // nothing.
        switch (delayTime / 30000) {
            case 0:
                group.check(R.id.radiobutton1);
                break;
            case 1:
                group.check(R.id.radiobutton2);
                break;
            case 2:
                group.check(R.id.radiobutton3);
                break;
        }
        TextView cancel = (TextView) dialog.findViewById(R.id.cancelButton);
        TextView save = (TextView) dialog.findViewById(R.id.dialogue_save_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything but the first two buttons, including no selection (id -1), saves 60000.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.radiobutton1) {
                    Settings2.setBarkDelayTime(SkeletonlRoarActivity.this, 0);
                    barkDelayText.setText(R.string.immediately);
                } else if (id == R.id.radiobutton2) {
                    Settings2.setBarkDelayTime(SkeletonlRoarActivity.this, 30000);
                    barkDelayText.setText(R.string.in30seconds);
                } else {
                    Settings2.setBarkDelayTime(SkeletonlRoarActivity.this, 60000);
                    barkDelayText.setText(R.string.in_1_min);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onClickSave(View view) {
        // The switch state is written again through setBark, alongside the setBarkEnabled write
        // that the listener already made.
        Settings2.setBark(this, barkSoundToggle.isChecked());
        roarServiceRunning = isServiceRunning(SkeletonRoarService.class);

        // This acts as a toggle: a running roar service is stopped, otherwise the service is
        // started. Either way the screen closes.
        if (roarServiceRunning) {
            toggleRoarService(false);
        } else {
            toggleRoarService(true);
        }
        finish();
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

    public void toggleRoarService(boolean isRunning) {
        if (isRunning) {
            Intent intent = new Intent(this, SkeletonRoarService.class);
            intent.setAction(ServiceActions.actionStartForeground);
            startService(intent);
            // Only the start path sets RESULT_OK. The stop path leaves the default result.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, SkeletonRoarService.class);
            intent.setAction(ServiceActions.actionStopForeground);
            startService(intent);
        }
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
}
