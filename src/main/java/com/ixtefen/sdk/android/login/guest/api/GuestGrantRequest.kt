/*
 * Gson request body for a guest grant call. The serialized names fix the JSON keys, and client
 * type, client id and client secret come from defaults or MetaDataProvider unless the caller
 * passes them.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class GuestGrantRequest(
    @SerializedName("uid") val uid: ULong,
    @SerializedName("password") val password: String,
    @SerializedName("response_type") val responseType: String,
    @SerializedName("client_type") val clientType: Int = 2,
    @SerializedName("client_id") val clientId: String = MetaDataProvider.appId,
    @SerializedName("client_secret") val clientSecret: String = MetaDataProvider.getAppKey(false),
)
