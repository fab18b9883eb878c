package com.tencent.gcloud.msdk.lbs;

/** A mobile cell the device sees. */
public class CellIDInfo {
    public int cellId;
    public int locationAreaCode;
    public int mobileCountryCode;
    public int mobileNetworkCode;
    public int rssi;
}
