package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the full-screen ad service: it loads no ad, so no screen ever shows one.
 */
public class FullScreenAds {
    public static boolean isLoaded(Application application) {
        return false;
    }

    public static void show() {
    }

    public static boolean shouldShowOnExit(Application application) {
        return false;
    }

    public static void showOnExit(Activity activity) {
        activity.finish();
    }
}
