/*
 * Robolectric tests for the prank hub. Each test opens it through open, which passes the prank
 * choice as intentfromservice and runs the activity up to the resumed state. The tests check that
 * the extra picks the title, texts and icon, and that the floating button leads to the other prank
 * while the start button leads to the picked one. They also check that a result from a started
 * screen finishes the hub, and that a running prank service is stopped on opening and decides
 * which prank is shown.
 */
package com.pelrario.skeletoninphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonRoarService;
import com.pelrario.skeletoninphone.service.SkeletonService;
import com.pelrario.skeletoninphone.talking.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrankNotificationActivityTest {

    /**
     * setup() drives create, start and resume, so onCreate and onResume have both run when the
     * activity is returned.
     */
    private static PrankNotificationActivity open(boolean roar) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrankNotificationActivity.class);
        intent.putExtra("intentfromservice", roar);
        return Robolectric.buildActivity(PrankNotificationActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent clickAndGetStarted(Activity activity, View view) {
        view.performClick();
        // Returns null when the click started nothing, so callers that read the component fail
        // with an exception instead of passing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheTextsAndIconOfThePickedPrank() {
        PrankNotificationActivity skeleton = open(false);
        assertEquals(skeleton.getString(R.string.title_skeleton_in_phone_prank), skeleton.getSupportActionBar().getTitle());
        // With false, the secondary text and the floating button's icon belong to the roar prank,
        // the one not picked.
        assertEquals(skeleton.getString(R.string.text_roar_prank), text(skeleton, R.id.textgorillaprank));
        assertEquals(skeleton.getString(R.string.text_in_phone), text(skeleton, R.id.toptext));
        FloatingActionButton fab = skeleton.findViewById(R.id.dogprank);
        // getCreatedFromResId gives the drawable resource the button's image was loaded from.
        assertEquals(R.drawable.ic_roarskeleton, shadowOf(fab.getDrawable()).getCreatedFromResId());

        PrankNotificationActivity roar = open(true);
        assertEquals(roar.getString(R.string.roar_titile), roar.getSupportActionBar().getTitle());
        assertEquals(roar.getString(R.string.title), text(roar, R.id.textgorillaprank));
        assertEquals(roar.getString(R.string.title_pop), text(roar, R.id.toptext));
        fab = roar.findViewById(R.id.dogprank);
        assertEquals(R.drawable.ic_skeletoninphone, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buttonsOpenTheirScreensAndAReturningScreenClosesTheHub() {
        PrankNotificationActivity skeleton = open(false);
        View root = skeleton.findViewById(android.R.id.content);
        // These two buttons are found by their label text rather than by id.
        assertEquals(SkeletonWallpaperActivity.class.getName(),
                clickAndGetStarted(skeleton, TestViews.withText(root, skeleton.getString(R.string.live_wallpaper))).getComponent().getClassName());
        assertEquals(StarterActivity.class.getName(),
                clickAndGetStarted(skeleton, TestViews.withText(root, skeleton.getString(R.string.talking_skeleton))).getComponent().getClassName());

        // The other prank asks for the overlay permission first.
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays denied, the floating button sends the user to the system settings page
        // instead of opening a prank screen.
        Intent permission = clickAndGetStarted(skeleton, skeleton.findViewById(R.id.dogprank));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        // The data URI names this app's own package, so the settings page opens for it.
        assertEquals("package:" + skeleton.getPackageName(), permission.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(SkeletonlRoarActivity.class.getName(),
                clickAndGetStarted(skeleton, skeleton.findViewById(R.id.dogprank)).getComponent().getClassName());
        // canDrawOverlays is still true here, so the roar hub's floating button goes straight to
        // the skeleton set-up.
        PrankNotificationActivity roar = open(true);
        assertEquals(SetUpSkeletonActivity.class.getName(),
                clickAndGetStarted(roar, roar.findViewById(R.id.dogprank)).getComponent().getClassName());

        // This intent is kept so a result can be delivered for it below.
        Intent setUp = clickAndGetStarted(skeleton, skeleton.findViewById(R.id.startSnakeAnnimationButton));
        assertEquals(SetUpSkeletonActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(SkeletonlRoarActivity.class.getName(),
                clickAndGetStarted(roar, roar.findViewById(R.id.startSnakeAnnimationButton)).getComponent().getClassName());

        // Even a cancelled result makes the hub finish.
        shadowOf(skeleton).receiveResult(setUp, Activity.RESULT_CANCELED, null);
        assertTrue(skeleton.isFinishing());
    }

    @Test
    public void openingTheHubStopsARunningPrank() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SkeletonRoarService.class);
        // The fake running-service list makes the roar service look active when the hub opens.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        PrankNotificationActivity hub = open(false);
        Intent stop = shadowOf(hub).getNextStartedService();
        // The hub was opened for the skeleton prank, yet it stops the running roar service.
        assertEquals(SkeletonRoarService.class.getName(), stop.getComponent().getClassName());
        assertEquals(ServiceActions.actionStopForeground, stop.getAction());
        // The hub shows the prank that was running.
        assertEquals(hub.getString(R.string.title), text(hub, R.id.textgorillaprank));

        // Now the skeleton service is the running one, and the hub is opened for the roar.
        running.service = new ComponentName(context, SkeletonService.class);
        hub = open(true);
        stop = shadowOf(hub).getNextStartedService();
        assertEquals(SkeletonService.class.getName(), stop.getComponent().getClassName());
        assertEquals(ServiceActions.actionStopForeground, stop.getAction());
        // text_roar_prank is the skeleton hub's text, so the running service overrode the extra
        // again.
        assertEquals(hub.getString(R.string.text_roar_prank), text(hub, R.id.textgorillaprank));
    }

    @Test
    public void upOpensMainActivity() {
        PrankNotificationActivity hub = open(true);
        shadowOf(hub).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Going up also finishes the hub.
        assertTrue(hub.isFinishing());
    }
}
