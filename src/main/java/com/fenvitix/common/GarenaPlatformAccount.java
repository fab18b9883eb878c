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

    /**
     * Copies one bound account. user_info stays null when the account has no info.
     */
    public GarenaPlatformAccount(BoundedAccount boundedAccount) {
        this.platform = GarenaUtil.getSubChannelById(boundedAccount.getPlatformType());
        this.create_time = boundedAccount.getCreateTime();
        if (boundedAccount.getAccountInfo() != null) {
            this.user_info = new GarenaUserInfo(boundedAccount.getAccountInfo());
        }
        this.uid = 0;
        // The uid is parsed as an int, so a non-numeric value, or one past the int range such as
        // "3000000000", leaves uid at 0.
        try {
            this.uid = Integer.parseInt(boundedAccount.getUid());
        } catch (NumberFormatException e) {
            INTLLog.e("GarenaPlatformAccount Invalid integer input");
        }
    }
}
