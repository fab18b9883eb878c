package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import f5.c_2

/**
 * App id and channel source are read from MetaDataProvider again every time an instance is built.
 */
@JacocoExcludeGenerated
internal class GuestRegisterRequest(
    @c_2("password") val password: String,
    @c_2("client_type") val clientType: Int = 2,
    @c_2("app_id") val appId: Int = MetaDataProvider.getAppIdInt(),
    @c_2("source") val source: Int = MetaDataProvider.getChannelSource(),
)
