/*
 * Answers Hippy script queries about the display. getAndroidDensity returns only the density
 * scale, and getScreenInfo adds brand, model, notch and full-screen flags, notch size, and screen
 * pixel width and height. Both read DisplayMetrics from the application resources and do nothing
 * when the promise is null.
 */
package com.tencent.grobot.nb.modules;

import android.os.Build;
import android.util.DisplayMetrics;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "XYDeviceModule")
public class XYDeviceModule extends HippyNativeModuleBase {

  private HippyEngineContext hippyContext;
  static final String CLASSNAME = "XYDeviceModule";

  public XYDeviceModule(HippyEngineContext context) {
    super(context);
    this.hippyContext = context;
  }

  @HippyMethod(name = "getAndroidDensity")
  public void getAndroidDensity(Promise promise) {
    if (promise != null) {
      DisplayMetrics metrics = GRobotApplication.self().getResources()
          .getDisplayMetrics();
      HippyMap params = new HippyMap();
      params.pushDouble("density", metrics.density);
      promise.resolve(params);
    }
  }


  @HippyMethod(name = "getScreenInfo")
  public void getScreenInfo(Promise promise) {
    if (promise != null) {
      DisplayMetrics metrics = GRobotApplication.self().getResources().getDisplayMetrics();
      HippyMap map = new HippyMap();
      // Brand is trimmed and upper-cased so scripts can compare it without case differences; model
      // is sent exactly as Build reports it.
      map.pushString("brand", Build.BRAND.trim().toUpperCase());
      map.pushString("model", Build.MODEL);
      map.pushBoolean("isNotchScreen", ViewUtils.isNotchScreen());
      map.pushBoolean("isFullScreen", ViewUtils.isFullScreen());
      map.pushInt("notchSize", ViewUtils.getNotchSize());
      // Width and height come from ViewUtils helpers, while density comes from the same
      // DisplayMetrics that getAndroidDensity uses.
      map.pushInt("totalWidth", ViewUtils.getScreenWithPixels(GRobotApplication.self()));
      map.pushInt("totalHeight", ViewUtils.getScreenHeightPixels(GRobotApplication.self()));
      map.pushDouble("density", metrics.density);

      promise.resolve(map);
    }
  }
}
