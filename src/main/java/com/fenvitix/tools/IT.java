package com.fenvitix.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.INTLLog;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The framework's tools for plug-ins: delivery of results to the game's observer, JSON and code
 * helpers, settings, and device helpers (bitmap loading and storage folders are the app's other
 * plug-in layer's, com.tencent.gcloud.msdk.tools.IT).
 */
public class IT {
    /** Hands a plug-in's result to the game's observer (the framework keeps the sign-in it reports). */
    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        INTLLog.i("[ " + seqId + " ] observer " + observerId + " : " + result);
        INTLAuth.keepAuthResult(observerId, result);
        INTLSDK.Observer observer = INTLSDK.getObserver();
        if (observer != null) {
            observer.onResult(observerId, result, seqId);
        }
    }

    /** The key's text in the JSON, "" when it or the JSON is missing. */
    public static String getJsonString(String json, String key) {
        return com.tencent.gcloud.msdk.tools.IT.getJsonString(json, key);
    }

    public static String getRetMsg(int retCode) {
        switch (retCode) {
            case 0: return "SUCCESS";
            case 2: return "CANCEL";
            case 3: return "SYSTEM_ERROR";
            case 6: return "TIMEOUT";
            case 7: return "NOT_SUPPORT";
            case 10: return "NO_LOGIN";
            case 11: return "INVALID_ARGUMENT";
            case 15: return "APP_NOT_INSTALLED";
            case 17: return "NEED_INIT";
            case 1000: return "EXCEPTION";
            case 9999: return "THIRD_ERROR";
            default: return "UNKNOWN";
        }
    }

    public static boolean isAppInstalledNative(String packageName) {
        Activity activity = INTLSDK.getActivity();
        try {
            return activity != null && activity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void reportPlugin(String pluginName, String pluginVersion, String channel, String sdkVersion, String seqId) {
        INTLLog.i("[ " + seqId + " ] plugin " + pluginName + " " + pluginVersion + " (" + channel + ") on SDK " + sdkVersion);
    }

    /** The setting <CHANNEL>_DEBUG (e.g. GARENA_DEBUG = true). */
    public static boolean getDebugMode(String channel, boolean defaultValue) {
        return Boolean.parseBoolean(INTLConfig.getConfig(channel.toUpperCase(Locale.ROOT) + "_DEBUG", String.valueOf(defaultValue)));
    }

    /** Loads the image (a file or an http(s) URL) off the main thread; onNotify gets it keyed by path on the main thread. */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, String path) {
        com.tencent.gcloud.msdk.tools.IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> bitmaps) {
                callback.onNotify(bitmaps);
            }

            @Override
            public void onResult(MSDKRet ret) {
                callback.onResult(new INTLResult(ret.retCode, ret.thirdCode, ret.thirdMsg));
            }
        }, path);
    }

    /** The folder of the app's cache, made if needed; null if it cannot be. */
    public static File getStoragePath(Context context, String folder) {
        return com.tencent.gcloud.msdk.tools.IT.getStoragePath(context, folder);
    }
}
