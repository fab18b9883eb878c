/*
 * Starts the AppsFlyer SDK when onCreate fires, using the key IT.getConfig returns for
 * MSDK_APPSFLYER_KEY and a listener that only writes attribution and conversion results to the
 * log. Every other lifecycle callback is empty, so nothing further happens after initialization.
 */
package com.tencent.gcloud.msdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.interfaces.ILifeCycle;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Map;

/**
 * 生命周期初始化触发
 */
class AppsFlyerLifeCycleObserver implements ILifeCycle{
    /**
     * Lookup name passed to IT.getConfig; if the empty default comes back, init still runs with an
     * empty key.
     */
    private static final String MSDK_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MSDKPlatform.getActivity() must return an activity here, since its application context
        // is read without a null check; init receives that application context, which outlives the
        // activity.
        Context mContext = MSDKPlatform.getActivity().getApplicationContext();
        String key = IT.getConfig(MSDK_APPSFLYER_KEY, "");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                // Each entry is logged as its own line; nothing is stored or forwarded to the
                // game.
                for (String attrName : conversionData.keySet())
                    MSDKLog.d("MSDKAppsFlyer - attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                MSDKLog.d("MSDKAppsFlyer - error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                MSDKLog.d("MSDKAppsFlyer - error getting conversion data: " + errorMessage);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    MSDKLog.d("MSDKAppsFlyer - attribute: " + attrName + " = " + conversionData.get(attrName));
            }
        };
        // The listener is registered in this same init call, so results the SDK reports later
        // arrive at the callbacks above.
        AppsFlyerLib.getInstance().init(key, conversionListener, mContext);
        MSDKLog.d("MSDKAppsFlyer initialized");
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
