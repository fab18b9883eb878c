package com.ixtefen.sdk.android.login.handler

/**
 * Provides the access token of a login platform
 */
interface LoginTokenOwner {
    /**
     * The access token for login platform
     */
    val accessToken: String
}
