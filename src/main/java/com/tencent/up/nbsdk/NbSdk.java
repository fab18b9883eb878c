package com.tencent.up.nbsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.a.NbGlobal;
import com.tencent.up.common.util.Logger;
import com.tencent.up.nbsdk.jni.JNIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The NB SDK: opens a script page of the Hippy engine over the game's activity, with the native
 * modules of the packages added and the SDK's own module (NbSdkModule: the page's commands to the
 * game and its events). The page's view carries the tag NB_VIEW_TAG. Opening and closing are
 * reported to the SDK's native side.
 */
public class NbSdk {

    public static final String VIEW_TAG = "NB_VIEW_TAG";
    private static final String TAG = "NbSdk";
    private static Activity activity;
    private static final List<HippyAPIProvider> packages = new ArrayList<>();
    private static String sdkName = TAG;
    private static NativeActionCallback callback;

    public static void init(Activity hostActivity) {
        activity = hostActivity;
    }

    /**
     * The packages of the pages opened from now on.
     */
    public static void addPackages(List<HippyAPIProvider> apiProviders) {
        packages.clear();
        packages.addAll(apiProviders);
    }

    public static void setSdkName(String name) {
        sdkName = name;
    }

    public static void setCallback(NativeActionCallback actionCallback) {
        callback = actionCallback;
    }

    /**
     * Opens the page of url with its parameters (JSON) in place of the one shown, if any.
     */
    public static void open(String url, String params, String openType) {
        // the activity in front, as the SDK's global context knows it; else the one given to init
        if (NbGlobal.getContext() instanceof Activity) {
            activity = (Activity) NbGlobal.getContext();
        }
        if (activity == null) {
            throw new IllegalStateException("NbSdk.init was not called");
        }
        close();
        List<HippyAPIProvider> providers = new ArrayList<>(packages);
        providers.add(new SdkPackage());
        HippyRootView page = new HippyRootView(activity, new HippyEngineContext(providers));
        page.setTag(VIEW_TAG);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(page,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Logger.log(sdkName, "open " + url + " (" + openType + ") " + params);
        JNIManager.openActionResult(url, "0");
    }

    public static void close() {
        if (activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View page = decorView.findViewWithTag(VIEW_TAG);
        if (page != null) {
            ((ViewGroup) page.getParent()).removeView(page);
            ((HippyRootView) page).getEngineContext().getModuleManager().destroy();
            Logger.log(sdkName, "close");
            JNIManager.reportClose();
        }
    }

    @HippyNativeModule(name = "NbSdkModule")
    public static class NbSdkModule extends HippyNativeModuleBase {

        public NbSdkModule(HippyEngineContext context) {
            super(context);
        }

        @HippyMethod(name = "callNativeAction")
        public void callNativeAction(String cmd) {
            if (callback != null) {
                callback.callNativeAction(cmd);
            }
        }

        @HippyMethod(name = "reportEvent")
        public void reportEvent(String key, String value) {
            JNIManager.reportEvent(key, value);
        }
    }

    private static class SdkPackage implements HippyAPIProvider {

        @Override
        public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
                final HippyEngineContext context) {
            return Collections.<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>>singletonMap(
                    NbSdkModule.class, () -> new NbSdkModule(context));
        }

        @Override
        public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
            return null;
        }

        @Override
        public List<Class<? extends HippyViewController>> getControllers() {
            return null;
        }
    }
}
