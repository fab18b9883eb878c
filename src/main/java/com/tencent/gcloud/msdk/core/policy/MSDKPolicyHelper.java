/*
 * Static helpers for the policy activity: they read the calling activity's manifest metadata,
 * start an activity by class name, read asset files, test for a file on disk, check
 * manifest-declared permissions and show toasts. Lookup failures are logged and turned into
 * defaults rather than thrown: an empty Bundle, a null or unfilled buffer, or false.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MSDKPolicyHelper {

    public static final String MSDK_POLICY_ACTIVITY_TAG = "MSDKPolicyActivity";
    // activity 元数据中的调试开关 key
    public static final String MSDK_POLICY_DEBUG = "MSDK_POLICY_DEBUG";

    /**
     * The name is first tried as a path as given. If that is not an existing regular file, it is
     * resolved under the app's private files directory; for example, "result.flag" becomes
     * <filesDir>/result.flag.
     */
    private static File getAbsoluteFilePath(Context context, String fileName) {
        // test case that is full path format
        File file = new File(fileName);

        if (!file.isFile()) {
            file = new File(context.getFilesDir().toString() + File.separator + fileName);
        }

        return file;
    }

    /**
     * Without metadata or without the key, this returns false.
     */
    public static boolean isDebug(Context context) {
        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(context);
        return metaData.getBoolean(MSDK_POLICY_DEBUG, false);
    }

    public static Bundle getMetaDataInActivity(Context context) { //获取activity 元数据
        PackageManager packageManager;
        try {
            // The context must be an Activity; any other context raises a ClassCastException,
            // which is caught. The result is an empty Bundle in that case and when the activity
            // has no metadata, so callers can read keys without a null check.
            packageManager = ((Activity) context).getPackageManager();
            ActivityInfo info = packageManager.getActivityInfo(((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e(context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage());
        }
        return new Bundle();
    }

    public static void gotoActivityByName(Context context, String targetPage, Intent intent) {
        MSDKPolicyLog.d(context,MSDK_POLICY_ACTIVITY_TAG,"gotoActivityByName : " + targetPage);
        try {
            // targetPage must be a fully qualified class name. A null or unknown name, or a failed
            // start, is logged at debug level and nothing is launched.
            Class<?> clazz = Class.forName(targetPage);
            Intent toIntent = new Intent(context, clazz);
            // Copies all extras of the given intent into the new one.
            toIntent.putExtras(intent);
            context.startActivity(toIntent);
        } catch (Exception e) {
            MSDKPolicyLog.d(context,MSDK_POLICY_ACTIVITY_TAG,e.getMessage());
        }
    }



    /**
     * 读取 assets 文件目录文件
     *
     * @param context  上下文
     * @param fileName 文件名
     * @return byte[]
     */
    public static byte[] readFileFromAssets(Context context, String fileName) {
        InputStream is = null;
        int lenght = 0;
        byte[] buffer = null;
        try {
            is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read; only a return of
            // -1 is reported.
            int size = is.available();
            buffer = new byte[size];
            lenght = is.read(buffer);
            if (lenght == -1) {
                MSDKPolicyLog.e(context, MSDK_POLICY_ACTIVITY_TAG,"read from asset error");
            }

        } catch (IOException e) {
            MSDKPolicyLog.e(context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage());
        } finally {
            // The stream is closed in every path; a failure to close is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    MSDKPolicyLog.e(context, MSDK_POLICY_ACTIVITY_TAG, e1.getMessage());
                }
            }
        }
        return buffer;
    }


    /**
     * Returns true for whatever path getAbsoluteFilePath picks, including a directory under the
     * files directory.
     */
    public static boolean isFileExist(Context context, String fileName) {
        File file = getAbsoluteFilePath(context, fileName);
        return file.exists();
    }

    public static boolean hasPermissionInManifest(Context context, String permission) {
        try {
            // Compares the given name by exact string match against the permissions that the app's
            // manifest requests; a null list or a lookup failure yields false.
            PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (localPackageInfo.requestedPermissions != null) {
                for (String localPermission : localPackageInfo.requestedPermissions) {
                    if (localPermission.equals(permission)) {
                        return true;
                    }
                }
            }
            return false;
        }catch (Exception e){
            MSDKPolicyLog.e(context, MSDK_POLICY_ACTIVITY_TAG, e.getMessage());
        }
        return false;
    }

    /**
     * 显示 Toast
     *
     * @param context
     * @param text
     */
    public static void showToast(Context context, String text){
        // Uses the application context, so the toast does not hold on to the calling activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
