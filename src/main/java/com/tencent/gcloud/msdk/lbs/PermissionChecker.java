/*
 * Provides static helpers for runtime permissions. checkPermission reports a permission as granted
 * when either the device or the app's target SDK is below Android 6; otherwise it asks
 * ContextCompat. getTargetApi reads the app's target SDK once and caches it. requestPermissions
 * launches PermissionActivity with the extras that activity reads, so the answer reaches
 * LBSRefactor asynchronously.
 */
package com.tencent.gcloud.msdk.lbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class PermissionChecker {
    /**
     * Zero means not yet read. A failed lookup or a null context leaves it at zero, so the next
     * call retries.
     */
    private static int targetSdkVersion = 0;

    /**
     * 检查某个动态权限是否打开
     *
     * @see PackageManager#PERMISSION_DENIED
     * @see PackageManager#PERMISSION_GRANTED
     * @return true:已经打开
     */
    public static boolean checkPermission(Context context, String permission) {
        // getTargetApi runs before the null check. With a null context and nothing cached it
        // returns 0, so this branch is skipped and the method returns true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getTargetApi(context) >= Build.VERSION_CODES.M)) {
            MSDKLog.d("Android version is up 6, check permission");
            if (context == null) {
                MSDKLog.e("context is null, return false");
                return false;
            }

            int result = ContextCompat.checkSelfPermission(context, permission);

            MSDKLog.d("Permission " + permission + " check result:" + result);

            // Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED, yields false.
            return result == PackageManager.PERMISSION_GRANTED;
        }
        else {
            MSDKLog.d("Android version is below 6， returns true");
            return true;
        }
    }

    public static int getTargetApi(Context context) {
        // Once cached, the value is returned without using the context, so a null context still
        // gets the stored target.
        if (targetSdkVersion != 0) {
            return targetSdkVersion;
        }

        if (null != context) {
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // For example, an app targeting API 30 stores 30, and later calls return 30
                // immediately.
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return targetSdkVersion;
    }


    /**
     * 向用户申请动态权限，该函数会启动PermissionActivity实例，弹出弹窗
     * @param permission 权限名
     * @param requestCode 请求码
     */
    public static void requestPermissions(Context context, String permission, int requestCode, String seqID, int methodID) {
        try {
            Intent intent = new Intent(context, PermissionActivity.class);
            // These extra keys must match the names PermissionActivity.handlerIntent reads, or the
            // activity finishes without prompting.
            intent.putExtra("permission", permission);
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("seqID", seqID);
            intent.putExtra("methodID", methodID);
            context.startActivity(intent);
        } catch (Exception e) {
            // If the launch fails, the request is dropped and no permission result is ever
            // delivered.
            MSDKLog.d("start PermissionActivity is Exception please add this activity to AndroidManifest.xml");
            e.printStackTrace();
        }
    }
}
