/*
 * Small Android helpers for the SDK. They resolve the screen orientation, produce an MD5 hex
 * string, and hide the soft keyboard and then the system bars. Keyboard hiding works through
 * GRobotApplication.self() and only acts when that object is an Activity.
 */
package com.tencent.grobot.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.grobot.GRobotApplication;

import java.security.MessageDigest;

/**
 * @desc: 功能方法
 */
public class FuncUtils {
    /**
     * 获取应用的屏幕方向
     */
    public static int getOrientation(Activity activity) {
        // Fixed orientations are returned as they are. Any other requested value, such as
        // unspecified or sensor-based, is derived from the current configuration and display
        // rotation.
        int orientation = activity.getRequestedOrientation();
        if (!isRequestOrientationRecognized(orientation)) {
            // 如果没有设置，就根据自然方向来决定
            Configuration config = activity.getResources().getConfiguration();
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // In portrait, only rotation 0 is plain portrait. In landscape, rotations 0 and 90 are
            // plain landscape, and every other rotation maps to the reverse form.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // For example, a portrait configuration at ROTATION_180 gives REVERSE_PORTRAIT.
                orientation = (rotation == Surface.ROTATION_0) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                // For example, a landscape configuration at ROTATION_270 gives REVERSE_LANDSCAPE.
                orientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return orientation;
    }

    public static String getStringMD5(String arg) {
        String strSign = "";
        // Null or empty input returns "" without hashing. If the digest throws, the text built so
        // far is returned.
        if (TextUtils.isEmpty(arg)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] b = digest.digest(arg.getBytes());
                for (byte tmp : b) {
                    // Masking stops negative bytes from sign-extending: byte -1 becomes 255, which
                    // gives "ff" rather than "ffffffff".
                    int reslutResult = 0xFF & tmp;
                    String s = Integer.toHexString(reslutResult);
                    // Padding keeps two characters per byte, so 10 becomes "0a" and the 16-byte
                    // digest always yields 32 hex characters.
                    if (s.length() == 1) {
                        s = "0" + s;
                    }
                    strSign += s;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strSign;
    }

    //隐藏输入法
    public static void hideSoftkeyboard() {
        Context context = GRobotApplication.self();
        if (context != null && context instanceof Activity) {
            TLog.d("FuncUtils", "hideSoftkeyboard");
            Activity activity = (Activity) context;
            // Both steps need a focused view with a window token. Without one, neither the
            // keyboard nor the navigation bar is touched.
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                hideVirtualNavigation(activity);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideVirtualNavigation(Activity activity) {
        // Below KitKat the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Colour 0 is fully transparent in ARGB.
                activity.getWindow().setNavigationBarColor(0);
            }
            // This work only for android 4.4+
            View decorView = activity.getWindow().getDecorView();
            // Hide the status bar and the navigation bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Only the two portrait and two landscape constants count as set. getOrientation derives every
     * other value.
     */
    private static boolean isRequestOrientationRecognized(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }
}
