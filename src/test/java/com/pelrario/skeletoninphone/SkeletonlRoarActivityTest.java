/*
 * Robolectric tests for the roar prank's set-up screen. The first walks through the delay dialog.
 * It checks that each saved radio choice stores its delay in milliseconds and updates the label,
 * and that cancel keeps the last saved value. The second checks that save stores the sound switch
 * and starts the roar service, or stops it when it is already running, and finishes the screen
 * either way.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonRoarService;
import com.pelrario.skeletoninphone.util.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SkeletonlRoarActivityTest {

    /**
     * Clicks the parent of the delay label, the row that opens the dialog, and returns the most
     * recently shown dialog.
     */
    private static Dialog openDelayDialog(Activity activity) {
        ((View) activity.findViewById(R.id.dogBarkText).getParent()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDelayDialogSavesEachChoiceAndCancelKeepsTheOldOne() {
        SkeletonlRoarActivity activity = Robolectric.setupActivity(SkeletonlRoarActivity.class);
        TextView label = activity.findViewById(R.id.dogBarkText);
        // Before any choice is made, the label shows thirty seconds.
        assertEquals(activity.getString(R.string.in30seconds), label.getText().toString());

        // Each row holds the radio button id, the expected delay in milliseconds and the expected
        // label. The last row returns to thirty seconds, so the cancel check below starts from a
        // known value.
        int[][] choices = {{R.id.radiobutton1, 0, R.string.immediately},
                {R.id.radiobutton3, 60000, R.string.in_1_min},
                {R.id.radiobutton2, 30000, R.string.in30seconds}};
        for (int[] choice : choices) {
            Dialog dialog = openDelayDialog(activity);
            dialog.findViewById(choice[0]).performClick();
            dialog.findViewById(R.id.dialogue_save_button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(choice[1], Settings2.getBarkDelayTime(activity));
            assertEquals(activity.getString(choice[2]), label.getText().toString());
        }

        Dialog dialog = openDelayDialog(activity);
        // A new choice is picked but not saved.
        dialog.findViewById(R.id.radiobutton1).performClick();
        dialog.findViewById(R.id.cancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(30000, Settings2.getBarkDelayTime(activity));
        assertEquals(activity.getString(R.string.in30seconds), label.getText().toString());
    }

    @Test
    public void saveStoresTheSoundAndStartsOrStopsTheRoar() {
        SkeletonlRoarActivity activity = Robolectric.setupActivity(SkeletonlRoarActivity.class);
        View root = activity.findViewById(android.R.id.content);
        // One click turns the sound off, so it starts on.
        activity.findViewById(R.id.enableBarkSoundToggle).performClick();
        TestViews.click(root, R.string.save);
        assertFalse(Settings2.isBark(activity));
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(SkeletonRoarService.class.getName(), start.getComponent().getClassName());
        assertEquals(ServiceActions.actionStartForeground, start.getAction());
        // The screen reports RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, SkeletonRoarService.class);
        // With the roar service listed as running, the same save sends the stop action instead.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity = Robolectric.setupActivity(SkeletonlRoarActivity.class);
        TestViews.click(activity.findViewById(android.R.id.content), R.string.save);
        assertEquals(ServiceActions.actionStopForeground, shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }
}
