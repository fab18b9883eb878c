package com.tencent.gcloud.msdk.lbs;

/** A Wi-Fi access point the device sees. */
public class WifiInfo {
    public String mac;
    public int rssi;
}
