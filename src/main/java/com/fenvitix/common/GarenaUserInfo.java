/*
 * Copies nickname, gender and icon from an AccountInfo into JSON-serializable fields. The
 * AccountInfo must be non-null, which GarenaPlatformAccount checks before calling.
 */
package com.fenvitix.common;

import com.ixtefen.sdk.android.bind.model.AccountInfo;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class GarenaUserInfo extends JsonSerializable {
    @JsonProp("icon")
    public String icon;

    @JsonProp("nickname")
    public String nickname;

    @JsonProp("gender")
    public int gender;

    public GarenaUserInfo(AccountInfo accountInfo) {
        this.nickname = accountInfo.getNickName();
        this.gender = accountInfo.getGender();
        this.icon = accountInfo.getIcon();
    }
}
