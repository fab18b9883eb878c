/*
 * Request body for the guest-session exchange, serialized by Gson under snake_case keys.
 */
package com.ixtefen.sdk.android.bind.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class ExchangeGuestTokenRequestParam(
    @SerializedName("open_id") val openId: String,
    @SerializedName("access_token") val accessToken: String,
) {
    /**
     * Read from MetaDataProvider at construction rather than passed by callers.
     */
    @SerializedName("app_id")
    val appId: String = MetaDataProvider.appId
}
