package com.tencent.gcloud.msdk.api.lbs;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/** A located device (observer 1205): position, device attributes and the seen cells and Wi-Fi as JSON arrays. */
public class MSDKLBSLocationPluginInfo extends MSDKRet {
    public double latitude;
    public double longitude;
    public String attribute = "";
    public String cells = "[]";
    public String wifis = "[]";
    public String seqID = "";

    public MSDKLBSLocationPluginInfo(int retCode) {
        super(0, retCode);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("latitude", latitude).put("longitude", longitude).put("attribute", attribute)
                .put("cells", cells).put("wifis", wifis);
    }
}
