/*
 * Extends the common result with the account fields of a sign-in and adds them to the JSON that
 * the base class builds.
 */
package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/** A sign-in result: on success the account service's openID and token for the channel. */
public class MSDKLoginRet extends MSDKRet {
    public String openID = "";
    public String token = "";
    public String channel = "";
    public int channelID;
    /** The channel's own credentials (the plug-in's pluginData), kept for auto-login. */
    public String channelInfo = "";

    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    /**
     * The base constructor sets retMsg from retCode, so this one overwrites it afterwards with the
     * caller's text. A null retMsg is stored as is, while the base turns a null thirdMsg into an
     * empty string.
     */
    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }

    /**
     * openID, token, channel, channelID and channelInfo are added after the base keys, so the JSON
     * holds both sets.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("openID", openID).put("token", token).put("channel", channel)
                .put("channelID", channelID).put("channelInfo", channelInfo);
    }
}
