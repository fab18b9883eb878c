/*
 * Parses JSON text pushed by the oiface service and reports its fields to the owning bridge's
 * phoneInfoListener. A payload with "IsSupport" is forwarded whole as STRATEGY_SUPPORT. One with
 * "cpuLevel" forwards only that value as TEMPERATURE_LEVEL. Any other payload is split into one
 * update per key.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Receives content pushed by the oppo oiface service, parses it and forwards it to the bridge's listener.
 */
public final class OppoContentCallback implements ResultCallback {

    public final OppoVendorBridge owner;

    public OppoContentCallback(OppoVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onContent(String content) {
        final BaseVendorBridge bridge = owner;
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("IsSupport")) {
                bridge.phoneInfoListener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (jsonObject.has("cpuLevel")) {
                String cpuLevel = jsonObject.getString("cpuLevel");
                bridge.phoneInfoListener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, cpuLevel);
            } else {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    // Keys that VendorKey cannot map still reach the listener through the overload
                    // taking the raw string key, so no field is dropped.
                    if (vendorKey != VendorKey.UNKNOWN) {
                        bridge.phoneInfoListener.onUpdatePhoneInfo(vendorKey, jsonObject.getString(key));
                    } else {
                        bridge.phoneInfoListener.onUpdatePhoneInfo(key, jsonObject.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged, and updates already sent for earlier keys in the
            // loop are not undone.
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }
}
