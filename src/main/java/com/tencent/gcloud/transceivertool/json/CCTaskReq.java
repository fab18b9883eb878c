/*
 * Holds the five request fields and turns them into one flat JSON object for posting. A
 * JSONException while building is logged and gives a null result, so a caller must check for null
 * before sending anything.
 */
package com.tencent.gcloud.transceivertool.json;

import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task request AutoInitTask posts to the cloud-config server.
 */
public class CCTaskReq {
    private final String openid;
    private final String version;
    private final String netprottype;
    private final String netaccesstype;
    private final String appid;

    public CCTaskReq(String openid, String version, String netprottype, String netaccesstype, String appid) {
        this.openid = openid;
        this.version = version;
        this.netprottype = netprottype;
        this.netaccesstype = netaccesstype;
        this.appid = appid;
    }

    /**
     * The request as JSON, null if it cannot be built.
     */
    public String generatePostParam() {
        try {
            JSONObject root = new JSONObject();
            root.put("openid", openid);
            root.put("version", version);
            root.put("netprottype", netprottype);
            root.put("netaccesstype", netaccesstype);
            root.put("appid", appid);
            // toString gives compact JSON with no added whitespace.
            return root.toString();
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[CCTaskReq.generatePostParam] " + e);
            return null;
        }
    }
}
