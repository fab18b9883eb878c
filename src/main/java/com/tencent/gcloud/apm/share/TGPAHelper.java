package com.tencent.gcloud.apm.share;

/**
 * The device id (XID) of the vendor's game-performance service. This app carries no such service,
 * so there is none: "", as DeviceInfoHelper's field starts.
 */
public final class TGPAHelper {
    private TGPAHelper() {}

    public static String getXid() {
        return "";
    }
}
