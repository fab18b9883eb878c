/*
 * Reads the screen size, converts dp to pixels, and checks the window of the activity returned by
 * GRobotApplication.self() for full-screen mode and a display cutout. The cutout checks give null,
 * false or 0 below Android P or when that context is not an Activity.
 */
package com.tencent.grobot.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.grobot.GRobotApplication;

/**
 * @desc: 屏幕尺寸、dp换算、刘海屏
 */
public class ViewUtils {

    public static int getScreenWithPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, cast to 28 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the assistant's activity is shown full screen, without the status bar.
     */
    public static boolean isFullScreen() {
        Context context = GRobotApplication.self();
        return context instanceof Activity
                && (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isNotchScreen() {
        return getDisplayCutout() != null;
    }

    /**
     * The largest inset the notch takes from an edge, in pixels; 0 without a notch.
     */
    public static int getNotchSize() {
        DisplayCutout cutout = getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // A cutout with a top inset of 80 and 0 on the other edges gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout getDisplayCutout() {
        Context context = GRobotApplication.self();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return null;
        }
        // getRootWindowInsets is null until the decor view is attached, so calls made before the
        // window shows report no notch.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
