package com.tencent.tdm;

import android.content.Context;
import android.util.Log;

import com.tencent.tdm.device.DeviceInfo;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TDM data-reporting SDK (not served). It has no collection server: each event
 * and binary it is handed is written to logcat under the tag "TDataMaster" while reporting is on,
 * and it collects no device information (every item answers "not collected").
 */
public final class TDataMaster {
    private static final String TAG = "TDataMaster";
    private static final int STATUS_NOT_COLLECTED = -1;
    private static final TDataMaster sInstance = new TDataMaster();

    private final String mUid = UUID.randomUUID().toString();
    private volatile boolean mReportEnabled = true;

    private TDataMaster() {}

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public void enableReport(boolean enable) {
        mReportEnabled = enable;
    }

    public void enableDeviceInfo(boolean enable) {
        Log.i(TAG, "enableDeviceInfo " + enable);
    }

    /** This install's id. */
    public String getTDMUID() {
        return mUid;
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        if (mReportEnabled) {
            Log.i(TAG, "reportEvent " + srcId + " " + eventName + " " + eventInfo);
        }
    }

    public void reportBinary(int srcId, String name, byte[] data, int length) {
        if (mReportEnabled) {
            Log.i(TAG, "reportBinary " + srcId + " " + name + " " + length + " bytes");
        }
    }

    public DeviceInfo getStringDeviceInfo(String key) {
        return new DeviceInfo(STATUS_NOT_COLLECTED, "");
    }

    public DeviceInfo getLongDeviceInfo(String key) {
        return new DeviceInfo(STATUS_NOT_COLLECTED, 0L);
    }
}
