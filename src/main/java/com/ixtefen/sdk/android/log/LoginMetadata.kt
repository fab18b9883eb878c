/*
 * Login details attached as log metadata: open ID, access token, platform type and app-installed
 * flag.
 */
package com.ixtefen.sdk.android.log

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
data class LoginMetadata(
    val openId: String,
    val accessToken: String,
    val loginPlatformType: Int,
    val loginPlatformAppInstalled: Boolean,
) : LogMetadata()
