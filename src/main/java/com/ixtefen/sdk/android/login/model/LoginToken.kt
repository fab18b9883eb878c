/*
 * Serializable token model with Gson names; loginPlatform falls back to originalPlatform while
 * unset, and isValid checks the required fields before comparing expiry with the clock.
 */
package com.ixtefen.sdk.android.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.concurrent.TimeUnit

open class LoginToken(
        @SerializedName("authToken") val accessToken: String,
        @SerializedName("mainPlatform") val originalPlatform: Int
) : Serializable {

    @SerializedName("openId")
    var openId: String? = null

    @SerializedName("mainActivePlatform")
    var primaryPlatform = 0

    @SerializedName("loginPlatform")
    var loginPlatform = 0
        get() = if (field == 0) originalPlatform else field

    @SerializedName("expiryTimestamp")
    var expiryTimeInSeconds: Long = 0

    fun isValid(): Boolean {
        if (accessToken.isEmpty() || openId.isNullOrEmpty() || expiryTimeInSeconds <= 0) {
            return false
        }

        // Expiry is in epoch seconds, so the current time is converted from milliseconds; for
        // example, expiry 1000 is valid at now 999 but not at 1000.
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        return now < expiryTimeInSeconds
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
