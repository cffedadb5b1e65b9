package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

/**
 * Stand-in for the cross-promotion banner service: it loads no banner and leaves the layout empty.
 */
public class CrossPromoBanner {
    public static void load(Application application, LinearLayout layout, int count, String[] ids,
                            String[] titles, String[] packages, Integer[] icons) {
    }
}
