package com.pelrario.skeletoninphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrario.skeletoninphone.R;
import com.pelrario.skeletoninphone.service.SkeletonService;

/**
 * After boot, starts SkeletonService only if "service_running" is true. The intent has no action,
 * so it matches neither start nor stop.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        SharedPreferences pref = c.getSharedPreferences(c.getString(R.string.app_name), 0);
        if (pref.getBoolean("service_running", false)) {
            Intent intent = new Intent(c, SkeletonService.class);
            c.startService(intent);
        }
    }
}
