/*
 * Gson request body for guest registration. Only the password must be supplied, while client type,
 * app id and source default to a fixed value or to MetaDataProvider values.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class GuestRegisterRequest(
    @SerializedName("password") val password: String,
    @SerializedName("client_type") val clientType: Int = 2,
    @SerializedName("app_id") val appId: Int = MetaDataProvider.appIdInt,
    @SerializedName("source") val source: Int = MetaDataProvider.channelSource,
)
