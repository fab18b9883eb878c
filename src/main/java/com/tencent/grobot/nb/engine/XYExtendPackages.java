/*
 * Registers this package's native parts with the Hippy engine: XYWaverController and
 * XYAnimatedImageViewController as view controllers, and five native modules. Each module is built
 * by its own Provider, which captures the engine context passed to getNativeModules.
 * getJavaScriptModules returns null, so no JavaScript modules come from here. Each Provider.get
 * call constructs a new module instance instead of reusing one.
 */
package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.component.XYAnimatedImageViewController;
import com.tencent.grobot.nb.component.XYWaverController;
import com.tencent.grobot.nb.modules.XYCommonModule;
import com.tencent.grobot.nb.modules.XYDeviceModule;
import com.tencent.grobot.nb.modules.XYPermissionModule;
import com.tencent.grobot.nb.modules.XYStoreModule;
import com.tencent.grobot.nb.modules.XYVoiceModule;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYExtendPackages implements HippyAPIProvider {

  @Override
  public List<Class<? extends HippyViewController>> getControllers() {
    // A new list is built on each call, holding the two controller classes in this order.
    List<Class<? extends HippyViewController>> controllers =
        new ArrayList<Class<? extends HippyViewController>>();
    controllers.add(XYWaverController.class);
    controllers.add(XYAnimatedImageViewController.class);
    return controllers;
  }

  @Override
  public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
    return null;
  }

  @Override
  public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>>
  getNativeModules(final HippyEngineContext context) {
    // Keys are the module classes and values are their factories. The context parameter is final
    // so the anonymous Providers can capture it, and each module class maps to exactly one
    // Provider.
    Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules =
        new HashMap<Class<? extends HippyNativeModuleBase>,
            Provider<? extends HippyNativeModuleBase>>();
    modules.put(XYCommonModule.class, new Provider<HippyNativeModuleBase>() {
      @Override
      public HippyNativeModuleBase get() {
        return new XYCommonModule(context);
      }
    });
    modules.put(XYPermissionModule.class, new Provider<HippyNativeModuleBase>(){
      @Override
      public HippyNativeModuleBase get() {
        return new XYPermissionModule(context);
      }
    });
    modules.put(XYStoreModule.class, new Provider<HippyNativeModuleBase>(){
      @Override
      public HippyNativeModuleBase get() {
        return new XYStoreModule(context);
      }
    });
    modules.put(XYVoiceModule.class, new Provider<HippyNativeModuleBase>(){
      @Override
      public HippyNativeModuleBase get() {
        return new XYVoiceModule(context);
      }
    });

    // XYDeviceModule is registered the same way; its constructor only keeps the context.
    modules.put(XYDeviceModule.class, new Provider<HippyNativeModuleBase>(){
      @Override
      public HippyNativeModuleBase get() {
        return new XYDeviceModule(context);
      }
    });
    return modules;
  }
}
