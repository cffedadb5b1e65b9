package com.pelrario.ads;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the banner ad service: it loads no banner and leaves the layout empty.
 */
public class AdBanner {
    public static void show(LinearLayout layout, Activity activity) {
    }

    public static void loadBanner(LinearLayout layout, Activity activity) {
    }
}
