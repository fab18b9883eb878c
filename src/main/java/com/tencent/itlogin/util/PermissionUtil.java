package com.tencent.itlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限。
 */
public class PermissionUtil {

	private static final int REQUEST_CODE = 0x1717;

	/**
	 * Asks, from an Activity, for those of the permissions that the app's manifest declares and that
	 * are not granted yet. Throws NameNotFoundException when the app's package cannot be read.
	 */
	public static void requestPermissions(Context context, String[] permissions) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		List<String> declared = info.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (declared.contains(permission) && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty() && context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
		}
	}

	public static boolean hasReadPhoneState(Context context) {
		return ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
	}
}
