package com.pelrario.skeletoninphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.service.ServiceActions;
import com.pelrario.skeletoninphone.service.SkeletonService;

/**
 * After boot, starts SkeletonService with its start action only if "service_running" is true,
 * that is, if the skeleton prank was running.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        SharedPreferences pref = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE);
        if (pref.getBoolean("service_running", false)) {
            Intent intent = new Intent(c, SkeletonService.class);
            intent.setAction(ServiceActions.actionStartForeground);
            c.startService(intent);
        }
    }
}
