/*
 * Tells whether a package is installed: a package-manager lookup that succeeds means yes, and
 * NameNotFoundException means no. A null context or empty name answers no without a lookup.
 */
package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class MSDKDeviceInfo {
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || IT.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
