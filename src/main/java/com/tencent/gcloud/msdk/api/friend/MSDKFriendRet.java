/*
 * Builds a friend-list result from a backend's JSON reply.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend-list result, read from the JSON a backend answers. */
public class MSDKFriendRet extends MSDKRet {
    public String friendInfoList = "[]";

    /**
     * Absent methodNameID or retCode read as 0. friendInfoList stays the text "[]" unless the key
     * exists, and a non-array value there throws JSONException.
     */
    public MSDKFriendRet(JSONObject json) throws JSONException {
        super(json.optInt("methodNameID"), json.optInt("retCode"));
        if (json.has("friendInfoList")) {
            friendInfoList = json.getJSONArray("friendInfoList").toString();
        }
    }
}
