/*
 * Gson model of a token reply that adds refresh data and an error string, which toAuthToken checks
 * to choose success or failure.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class AuthTokenResponse : BaseTokenResponse() {

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("error")
    var error: String? = null

    @SerializedName("refresh_expiry_time")
    var refreshExpiryTime: Long = 0
}
