/*
 * Gson-mapped profile of a bound account (gender code, nickname, email, icon); the JSON key
 * nickname fills nickName.
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
data class AccountInfo(
    @SerializedName("gender") val gender: Int,
    @SerializedName("nickname") val nickName: String,
    @SerializedName("email") val email: String,
    @SerializedName("icon") val icon: String,
)
