package com.tencent.tdm.device;

/**
 * Stand-in for the TDM reporting SDK's device-info answer (not served): status 0 or 1 means value
 * holds the item; any other status means it was not collected.
 */
public final class DeviceInfo {
    public final int status;
    public final Object value;

    public DeviceInfo(int status, Object value) {
        this.status = status;
        this.value = value;
    }
}
