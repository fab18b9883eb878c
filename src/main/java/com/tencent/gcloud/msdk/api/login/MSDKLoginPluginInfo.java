package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a sign-in plug-in got from its channel (observer 109); the core exchanges pluginData with
 * the account service for an MSDKLoginRet.
 */
public class MSDKLoginPluginInfo extends MSDKRet {
    public String channel = "";
    public int channelID;
    public String pluginData = "";

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("channel", channel).put("channelID", channelID).put("pluginData", pluginData);
    }
}
