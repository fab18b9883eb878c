/*
 * Adds a refresh token, a last-inspection time and private legacy platform fields to the login
 * token; both mutators return this so calls can chain.
 */
package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
class AuthToken(
        authToken: String,
        platform: Int
) : LoginToken(authToken, platform) {

    @SerializedName("refreshToken")
    var refreshToken: String? = null

    @SerializedName("login_platform")
    private var loginPlatformV4 = 0

    @SerializedName("main_active_platform")
    private var primaryPlatformV4 = 0

    @SerializedName("lastInspectTime")
    var lastInspectTimeInSeconds: Long = 0

    fun resetLastInspectTime(): AuthToken {
        lastInspectTimeInSeconds = 0
        return this
    }

    internal fun updateFromV4Cache(): AuthToken {
        // Copies only into an unset field, then zeroes the legacy one so repeat calls do nothing.
        if (primaryPlatformV4 != 0 && primaryPlatform == 0) {
            primaryPlatform = primaryPlatformV4
            primaryPlatformV4 = 0
        }

        // The loginPlatform getter falls back to originalPlatform, so this copy runs only when
        // both are 0.
        if (loginPlatformV4 != 0 && loginPlatform == 0) {
            loginPlatform = loginPlatformV4
            loginPlatformV4 = 0
        }

        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
