/*
 * Connects to the oiface system service through reflection on ServiceManager. Once the SDK reports
 * availability, it registers an OppoContentCallback and forwards phone info, system-data queries
 * and game-info JSON to the SDK. checkVendorServer must run first: it reports the bind result
 * through bindCallback, whose success path calls isAvailable. isAvailable sets the available flag
 * that gates getSystemData and every updateGameInfo overload. Each SDK call first requires
 * sdkHolder to hold a non-null sdk whose state is not NONE.
 */
package com.belmeno.mgpa.vendor.utils;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public final class OppoVendorBridge extends BaseVendorBridge {

    /**
     * Set only by a successful isAvailable and never cleared here; while false, getSystemData
     * returns null and game updates are dropped.
     */
    public boolean available = false;
    public final SdkHolder sdkHolder = new SdkHolder();
    // 服务绑定结果的回调
    public final ServiceCallback bindCallback = new ServiceCallback() {
        @Override
        public final void onBindSuccess() {
            // 检查SDK是否可用
            if (isAvailable() == VendorErrCode.SUCCESS) {
                LogUtil.debug("oppo bind oiface service success, sdk is available.");
                LogUtil.debug("oppo sdk should register callback timely after bind success, the app's certify will be done.");
                OppoContentCallback contentCallback = new OppoContentCallback(OppoVendorBridge.this);
                OppoSdk sdk = sdkHolder.sdk;
                if (sdk != null && sdkHolder.state != SdkState.NONE) {
                    sdk.registerCallback(contentCallback);
                }
                phoneInfoListener.onConnectSuccess(OppoVendorBridge.this);
                OppoSdk current = sdkHolder.sdk;
                // The first STRATEGY_SUPPORT update carries the queryPhoneInfo result, or null
                // when the holder has no usable SDK.
                phoneInfoListener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT,
                        current != null && sdkHolder.state != SdkState.NONE ? current.queryPhoneInfo() : null);
            } else {
                LogUtil.debug("oppo sdk is not available.");
            }
            // Reached whether or not the SDK proved available, and also from onBindFailed, so both
            // bind outcomes continue the same way.
            checkSuccessor();
        }

        @Override
        public final void onBindFailed() {
            LogUtil.debug("oppo bind service failed, sdk is not available.");
            checkSuccessor();
        }
    };

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final void checkVendorServer() {
        SdkHolder holder = this.sdkHolder;
        Context appContext = AppUtil.getAppContext();
        ServiceCallback callback = this.bindCallback;
        OifaceConnection connection = new OifaceConnection();
        BindCallback bindResult = new BindCallback(holder, connection, callback);
        // With no application context it returns before either bind callback runs, so
        // checkSuccessor is not reached from this call.
        if (appContext == null) {
            return;
        }
        connection.callback = bindResult;
        // 通过反射从ServiceManager获取oiface服务
        OifaceService service = null;
        try {
            // checkService is reached by reflection; it returns null when no service named
            // "oiface" is registered, which leaves service null.
            Method checkService = Class.forName("android.os.ServiceManager")
                    .getDeclaredMethod("checkService", String.class);
            checkService.setAccessible(true);
            IBinder binder = (IBinder) checkService.invoke(null, "oiface");
            if (binder != null) {
                // An in-process implementation is used directly; otherwise a Stub.Proxy wraps the
                // remote binder.
                IInterface local = binder.queryLocalInterface("com.oppo.oiface.IOIfaceService");
                if (local instanceof OifaceService) {
                    service = (OifaceService) local;
                } else {
                    service = new OifaceService.Stub.Proxy(binder);
                }
            }
            connection.service = service;
        } catch (Exception e) {
            // Any reflection or lookup failure counts as no service and ends in onBindFailed.
            service = null;
        }
        boolean connected = false;
        if (service != null) {
            try {
                // The bind counts as successful only if registering the notifier and the
                // currentPackage call both complete without throwing.
                service.registerNotifier(connection.notifier);
                connection.service.currentPackage();
                connected = true;
            } catch (DeadObjectException e) {
                new StringBuilder("game service current package err: ").append(e);
                // A dead remote clears connection.service; other throwables leave it set but still
                // report failure.
                connection.service = null;
            } catch (Throwable e) {
                new StringBuilder("current package error").append(e);
            }
        }
        if (connected) {
            connection.callback.onBindSuccess();
        } else {
            connection.callback.onBindFailed();
        }
    }

    @Override
    public final VendorErrCode isAvailable() {
        SdkHolder holder = this.sdkHolder;
        OppoSdk sdk = holder.sdk;
        // Any non-null result from queryAvailable counts as supported; null, or no usable SDK,
        // yields OPPO_MOBILE_NOT_SUPPORT_SDK.
        String result = sdk != null && holder.state != SdkState.NONE ? sdk.queryAvailable() : null;
        if (result == null) {
            return VendorErrCode.OPPO_MOBILE_NOT_SUPPORT_SDK;
        }
        // 标记原厂SDK可用
        available = true;
        return VendorErrCode.SUCCESS;
    }

    @Override
    public final String getSystemData(VendorKey key, String keyConfig) {
        if (!available) {
            return null;
        }
        // Keys whose id is at or above that of SUPPORT_DUAL_WIFI are refused without querying the
        // SDK.
        if (key.getKey() >= VendorKey.SUPPORT_DUAL_WIFI.getKey()) {
            LogUtil.debug("oppo oiface maybe don't support this func, key: " + key.getKey());
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The request is a one-field JSON object mapping the key's string name to keyConfig; a
            // null keyConfig removes the entry, so "{}" is sent.
            jsonObject.put(key.getKeyStr(), keyConfig);
            SdkHolder holder = this.sdkHolder;
            String request = jsonObject.toString();
            OppoSdk sdk = holder.sdk;
            return sdk != null && holder.state != SdkState.NONE ? sdk.querySystemData(request) : null;
        } catch (Throwable throwable) {
            LogUtil.debug("oppo get system data exception!");
            return null;
        }
    }

    @Override
    public final void updateGameInfoToSSP(int type, String data) {
        // The SSP variants forward to updateGameInfo, so they share its available gate.
        updateGameInfo(type, data);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> data) {
        updateGameInfo(data);
    }

    @Override
    public final void updateGameInfo(int type, String data) {
        if (!available) {
            return;
        }
        // Both map-based overloads build a string with the base class's buildGameInfo, tagged
        // OPPO, and finish in the String overload.
        updateGameInfo(buildGameInfo(type, data, VendorBridgeType.OPPO));
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> data) {
        if (!available) {
            return;
        }
        updateGameInfo(buildGameInfo(data, VendorBridgeType.OPPO));
    }

    @Override
    public final void updateGameInfo(String jsonStr) {
        // Length at most 2 skips strings such as "{}" or "[]" that carry no fields.
        if (!available || jsonStr == null || jsonStr.length() <= 2) {
            return;
        }
        LogUtil.debug("oppo update game json: %s", jsonStr);
        SdkHolder holder = this.sdkHolder;
        OppoSdk sdk = holder.sdk;
        if (sdk != null && holder.state != SdkState.NONE) {
            sdk.updateGameJson(jsonStr);
        }
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.OPPO;
    }

}
