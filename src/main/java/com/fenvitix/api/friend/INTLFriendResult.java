package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend call's result, read from its JSON form ("method_id", "ret_code", "third_code", "third_msg"). */
public class INTLFriendResult extends INTLResult {
    public INTLFriendResult(JSONObject json) throws JSONException {
        super(json.optInt("method_id"), json.optInt("ret_code"), json.optInt("third_code"), json.optString("third_msg"));
    }
}
