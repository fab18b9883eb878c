/*
 * Holds the Gson fields shared by token replies, with defaults of 0 or an empty string;
 * toAuthToken copies all but createTimestamp into an AuthToken.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
open class BaseTokenResponse {

    @SerializedName("platform")
    var platform = 0

    @SerializedName("access_token")
    var accessToken = ""

    @SerializedName("open_id")
    var openId = ""

    @SerializedName("main_active_platform")
    var primaryPlatform = 0

    @SerializedName("expiry_time")
    var expiryTimeInSeconds: Long = 0

    @SerializedName("create_time")
    var createTimestamp: Long = 0
}
