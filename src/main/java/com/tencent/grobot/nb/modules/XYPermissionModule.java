/*
 * Lets Hippy scripts check and request the microphone and external-storage permissions. Type 1
 * selects storage, and every other type selects the microphone. A check returns 1 for granted and
 * 0 for not granted, or 2 below Android M, where no runtime check is made. A request resolves 1
 * after asking, or 0 below Android M.
 */
package com.tencent.grobot.nb.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "XYPermissionModule")
public class XYPermissionModule extends HippyNativeModuleBase {

  static final String CLASSNAME = "XYPermissionModule";

  public XYPermissionModule(HippyEngineContext context) {
    super(context);
  }

  @HippyMethod(name = "checkState")
  public void checkState(int type, Promise promise) {
    // For example, type 1 checks WRITE_EXTERNAL_STORAGE, while types 0, 2 or -1 all check
    // RECORD_AUDIO.
    switch (type) {
      case 1:
        promise.resolve(checkPhotoAuth());
        break;
      default:
        promise.resolve(checkMicrophoneAuth());
    }
  }

  @HippyMethod(name = "requestPermission")
  public void requestPermission(int type, Promise promise) {
    switch (type) {
      case 1:
        requestPhotoAuth(promise);
        break;
      default:
        requestMicrophoneAuth(promise);
    }
  }

  public int checkMicrophoneAuth() {
    Context context = GRobotApplication.self();
    int permissionState = 0;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int grantResult =
          ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");
      permissionState =
          (grantResult == PackageManager.PERMISSION_GRANTED ? 1 : 0);
    } else {
      permissionState = 2;
    }

    return permissionState;
  }

  public void requestMicrophoneAuth(final Promise promise) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The cast requires GRobotApplication.self() to return an Activity, because
      // requestPermissions is an Activity method.
      final Activity activity = (Activity) GRobotApplication.self();
      HandlerUtils.getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          // Resolving 1 right after the call only means the request was made; the user's answer is
          // not awaited, so scripts call checkState to learn it. Request code 100 is used for both
          // permissions.
          activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 100);
          promise.resolve(1);
        }
      });
    } else {
      // Below M there is no runtime request, so the promise resolves 0 at once.
      promise.resolve(0);
    }
  }

  public int checkPhotoAuth() {
    Context context = GRobotApplication.self();
    int permissionState = 0;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int grantResult =
          ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
      permissionState =
          (grantResult == PackageManager.PERMISSION_GRANTED ? 1 : 0);
    } else {
      permissionState = 2;
    }

    return permissionState;
  }

  public void requestPhotoAuth(final Promise promise) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Follows the same flow as the microphone request, with the storage permission and the same
      // request code 100.
      final Activity activity = (Activity) GRobotApplication.self();
      HandlerUtils.getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
          promise.resolve(1);
        }
      });
    } else {
      promise.resolve(0);
    }
  }
}
