/*
 * Static helpers that read the device model, brand, OS release and ANDROID_ID, and hold a
 * process-wide version name and a GUID that callers store and read back.
 */
package com.tencent.grobot;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {

    public static String guid = "";
    public static String verName = "3.1.0";
    public final static String BuildNo = "${20021316}";


    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueId(Context context) {
        // A null context yields an empty string instead of a settings lookup.
        if (context != null) return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "";
    }

    public static String getVerName() {
        return verName;
    }

    public static String getVersion() {
        return verName + "_" + BuildNo;
    }

    public static void setGUID(String guid) {
        // Null or empty input is ignored, so once a GUID is set it cannot be cleared through here.
        if (!TextUtils.isEmpty(guid)) {
            DeviceUtils.guid = guid;
        }
    }

    public static String getGUID() {
        return DeviceUtils.guid;
    }

}
