/*
 * Robolectric tests for the skeleton set-up screen. The first checks that the mode picker and both
 * switches are saved to Settings2 as soon as they are touched, that a new instance shows the saved
 * state, and that start launches SkeletonService and returns RESULT_OK. The second fakes a running
 * SkeletonService. It checks that a mode change stops the service and then restarts it, and that
 * the button then works as stop and keeps the screen open.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.util.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetUpSkeletonActivityTest {

    private static int image(Activity activity, int id) {
        // Reads which drawable resource the ImageView was created from, which is how the selected
        // mode is seen.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savesTheModeAndSwitchesAndStartStartsThePrank() {
        SetUpSkeletonActivity activity = Robolectric.setupActivity(SetUpSkeletonActivity.class);
        assertEquals(R.drawable.btn_walkingskeleton_enable, image(activity, R.id.imageview_1));
        activity.findViewById(R.id.imageview_2).performClick();
        // One click on each switch; the asserts below show that hissing starts off and the
        // notification starts on.
        activity.findViewById(R.id.enableHissingSoundToggle).performClick();
        activity.findViewById(R.id.showNotificationToggle).performClick();
        // The values are already stored before start is pressed.
        assertEquals(2, Settings2.getSnakeInSnakePrankCount(activity));
        assertTrue(Settings2.isHissing(activity));
        assertFalse(Settings2.isNotification(activity));

        // A second instance reads the choices back from Settings2.
        SetUpSkeletonActivity again = Robolectric.setupActivity(SetUpSkeletonActivity.class);
        assertEquals(R.drawable.btn_walkingskeleton_disable, image(again, R.id.imageview_1));
        assertEquals(R.drawable.btn_crawlingskeleton_enable, image(again, R.id.imageview_2));
        assertTrue(((SwitchCompat) again.findViewById(R.id.enableHissingSoundToggle)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.showNotificationToggle)).isChecked());

        Button start = again.findViewById(R.id.startSnakeAnnimationButton);
        assertEquals(again.getString(R.string.start), start.getText().toString());
        start.performClick();
        Intent intent = shadowOf(again).getNextStartedService();
        assertEquals(SkeletonService.class.getName(), intent.getComponent().getClassName());
        assertEquals(ServiceActions.actionStartForeground, intent.getAction());
        // The screen reports RESULT_OK to whoever started it and then closes.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void stopStopsARunningPrankAndAModeChangeRestartsIt() {
        // MainActivity serves only as a Context for the ComponentName and the ActivityManager.
        Context context = Robolectric.setupActivity(MainActivity.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SkeletonService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        SetUpSkeletonActivity activity = Robolectric.setupActivity(SetUpSkeletonActivity.class);
        // Drops the services started during setup, so the next one read comes from the mode click.
        shadowOf(activity).clearStartedServices();
        activity.findViewById(R.id.imageview_2).performClick();
        assertEquals(ServiceActions.actionStopForeground, shadowOf(activity).getNextStartedService().getAction());
        // The start arrives only once the main looper has been run forward by a second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ServiceActions.actionStartForeground, shadowOf(activity).getNextStartedService().getAction());
        shadowOf(activity).clearStartedServices();

        Button stop = activity.findViewById(R.id.startSnakeAnnimationButton);
        // With the service listed as running, the button reads stop.
        assertEquals(activity.getString(R.string.stop), stop.getText().toString());
        stop.performClick();
        assertEquals(ServiceActions.actionStopForeground, shadowOf(activity).getNextStartedService().getAction());
        assertEquals(activity.getString(R.string.start), stop.getText().toString());
        // Unlike start, stop leaves the screen open.
        assertFalse(activity.isFinishing());

        // Up goes to the declared parent; Robolectric does not carry out the navigation itself.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }
}
