/*
 * Robolectric test that presses each launcher button by its label and checks that the hub was
 * started with the matching intentfromservice value.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void eachButtonOpensTheHubForItsPrank() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View root = activity.findViewById(android.R.id.content);

        TestViews.click(root, R.string.title_skeleton_in_phone_prank);
        // getNextStartedActivity takes the intent off the shadow's queue, so the roar click below
        // is read on its own.
        Intent skeleton = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrankNotificationActivity.class.getName(), skeleton.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(false, skeleton.getBooleanExtra("intentfromservice", true));

        TestViews.click(root, R.string.roar_titile);
        Intent roar = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrankNotificationActivity.class.getName(), roar.getComponent().getClassName());
        // The default is false, so only an explicit true passes.
        assertEquals(true, roar.getBooleanExtra("intentfromservice", false));
    }
}
