package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import f5.c_2

@JacocoExcludeGenerated
internal class ExchangeGuestTokenRequestParam(
    @c_2("open_id") val openId: String,
    @c_2("access_token") val accessToken: String,
) {
    /**
     * Filled in at construction, so callers supply only the open ID and token.
     */
    @c_2("app_id")
    val appId: String = MetaDataProvider.getAppId()
}
