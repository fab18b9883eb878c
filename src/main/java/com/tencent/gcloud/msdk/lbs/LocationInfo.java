/*
 * JSON objects for one cell or one Wi-Fi access point of a location report. Each setter writes one
 * fixed key through the shared set helper, replacing any earlier value.
 */
package com.tencent.gcloud.msdk.lbs;

import org.json.JSONException;
import org.json.JSONObject;

/** The cells and access points of a location report, each a JSON object of the report's arrays. */
public class LocationInfo {
    /**
     * Turns the checked JSONException into an unchecked one, so the setters need no throws clause.
     */
    private static void set(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static class Cell extends JSONObject {
        public void setCellid(int cellId) { set(this, "cellid", cellId); }

        public void setLac(int lac) { set(this, "lac", lac); }

        public void setMcc(int mcc) { set(this, "mcc", mcc); }

        public void setMnc(int mnc) { set(this, "mnc", mnc); }

        public void setRssi(int rssi) { set(this, "rssi", rssi); }
    }

    public static class Wifi extends JSONObject {
        public void setMac(String mac) { set(this, "mac", mac); }

        public void setRssi(int rssi) { set(this, "rssi", rssi); }
    }
}
