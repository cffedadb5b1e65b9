package com.pelrario.skeletoninphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Finds views the way a user sees them: by their text, or as overlays added to the window manager. */
public class TestViews {
    /** Clicks the view that shows the given text, through its android:onClick wiring. */
    public static void click(View root, int textRes) {
        View view = withText(root, root.getContext().getString(textRes));
        if (view == null) {
            throw new AssertionError("no view shows " + root.getContext().getString(textRes));
        }
        view.performClick();
    }

    public static View withText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The animation views of the overlays that are on the screen. */
    public static List<View> overlays(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.findViewById(R.id.animation_view) != null) {
                overlays.add(view.findViewById(R.id.animation_view));
            }
        }
        return overlays;
    }
}
