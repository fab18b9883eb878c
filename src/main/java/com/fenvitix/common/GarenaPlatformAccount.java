/*
 * Converts one bound account from the SDK into a JSON-serializable record. It maps the platform id
 * to a subchannel name, copies the creation time, wraps user info when present and parses the uid
 * string to a long.
 */
package com.fenvitix.common;

import com.ixtefen.sdk.android.bind.model.BoundedAccount;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class GarenaPlatformAccount extends JsonSerializable {
    @JsonProp("uid")
    public long uid;
    @JsonProp("platform")
    public String platform;
    @JsonProp("create_time")
    public long create_time;
    @JsonProp("user_info")
    public GarenaUserInfo user_info;

    public GarenaPlatformAccount(BoundedAccount boundedAccount) {
        // Unknown platform ids become an empty string.
        this.platform = GarenaUtil.getSubChannelById(boundedAccount.getPlatformType());
        this.create_time = boundedAccount.getCreateTime();
        // user_info stays null when the account has no info.
        if (boundedAccount.getAccountInfo() != null) {
            this.user_info = new GarenaUserInfo(boundedAccount.getAccountInfo());
        }
        this.uid = 0;
        // A non-numeric value leaves uid at 0.
        try {
            this.uid = Long.parseLong(boundedAccount.getUid());
        } catch (NumberFormatException e) {
            INTLLog.e("GarenaPlatformAccount Invalid integer input");
        }
    }
}
