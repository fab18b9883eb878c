/*
 * Gson target for the guest registration reply, which holds only the uid.
 */
package com.ixtefen.sdk.android.login.guest.api

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.gson.ULongJsonAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal class GuestRegisterResponse {
    /**
     * ULongJsonAdapter handles the JSON value, and the field keeps its empty default when the key
     * is absent.
     */
    @SerializedName("uid")
    @JsonAdapter(ULongJsonAdapter::class)
    var uid: String = ""
}
