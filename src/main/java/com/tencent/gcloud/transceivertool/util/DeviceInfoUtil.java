/*
 * Reports two device traits as booleans. One is whether an su binary exists in common system
 * directories. The other is whether Build strings match known emulator markers. ReportBase sends
 * both as "true"/"false" strings.
 */
package com.tencent.gcloud.transceivertool.util;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class DeviceInfoUtil {

    private final static String[] suSearchPaths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

    public static boolean isRooted() {
        // Stops at the first of the five directories that holds a regular file named su. A
        // directory named su does not count.
        for (String path : suSearchPaths) {
            File f = new File(path + "su");
            if (f.isFile() && f.exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningOnEmulator() {
        // These are case-sensitive substring tests. If none of them matches, isEmulator applies a
        // wider set.
        return Build.BRAND.contains("generic") ||
                Build.DEVICE.contains("generic") ||
                Build.PRODUCT.contains("sdk") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.PRODUCT.contains("vbox86p") ||
                Build.DEVICE.contains("vbox86p") ||
                Build.HARDWARE.contains("vbox86") ||
                isEmulator();
    }

    // 检查硬件、型号、厂商和主板中的模拟器特征
    private static boolean isEmulator() {
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String manufacurer = Build.MANUFACTURER;
        String board = Build.BOARD;
        ArrayList<String> hardwareFeatures = new ArrayList<String>(20);
        hardwareFeatures.add("ttvm");
        hardwareFeatures.add("nox");
        hardwareFeatures.add("cancro");
        hardwareFeatures.add("intel");
        hardwareFeatures.add("vbox");
        hardwareFeatures.add("vbox86");
        hardwareFeatures.add("vbox86p");
        hardwareFeatures.add("android_x86");
        hardwareFeatures.add("sdk");
        hardwareFeatures.add("emulator");
        hardwareFeatures.add("netease");
        hardwareFeatures.add("android");
        hardwareFeatures.add("goldfish");
        hardwareFeatures.add("generic");
        hardwareFeatures.add("genymotion");
        boolean isEmulator = false;
        // The hardware value must equal a list entry after lowercasing, not merely contain one:
        // "Goldfish" matches "goldfish", but "x-goldfish" does not. Model, manufacturer and board
        // use case-sensitive substring tests instead.
        if ((hardware != null && hardwareFeatures.contains(hardware.toLowerCase()))
                || (model != null && (model.contains("sdk") || model.contains("emulator")))
                || (manufacurer != null && (manufacurer.contains("emulator") || manufacurer.contains("netease")))
                || (board != null && (board.contains("android") || board.contains("goldfish")))) {
            isEmulator = true;
        }
        return isEmulator;
    }

}
