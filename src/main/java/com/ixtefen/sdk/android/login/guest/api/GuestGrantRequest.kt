package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import f5.c_2

/**
 * The client fields default from MetaDataProvider when each instance is built, so callers only
 * supply uid, password and response type.
 */
@JacocoExcludeGenerated
internal class GuestGrantRequest(
    @c_2("uid") val uid: ULong,
    @c_2("password") val password: String,
    @c_2("response_type") val responseType: String,
    @c_2("client_type") val clientType: Int = 2,
    @c_2("client_id") val clientId: String = MetaDataProvider.appId,
    @c_2("client_secret") val clientSecret: String = MetaDataProvider.getAppKey(false),
)
