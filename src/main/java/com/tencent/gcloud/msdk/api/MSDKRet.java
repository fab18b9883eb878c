package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result every plug-in hands to the game's observer: the method it answers, the MSDK code with
 * its text, the third party's code and text, and extra JSON.
 */
public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg = "";
    public int thirdCode;
    public String thirdMsg = "";
    public String extraJson = "";

    public MSDKRet(int methodNameID, int retCode) {
        this(methodNameID, retCode, 0, "");
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode, thirdCode, "");
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg == null ? "" : thirdMsg;
    }

    /** The fields as JSON, for logs and for the game. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("methodNameID", methodNameID).put("retCode", retCode).put("retMsg", retMsg)
                .put("thirdCode", thirdCode).put("thirdMsg", thirdMsg).put("extraJson", extraJson);
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
