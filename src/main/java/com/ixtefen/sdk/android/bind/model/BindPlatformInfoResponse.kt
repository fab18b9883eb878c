/*
 * Gson-mapped body of the bound-platform query: accounts already bound, platform type codes listed
 * as available, and an optional error string.
 */
package com.ixtefen.sdk.android.bind.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal data class BindPlatformInfoResponse(
    @SerializedName("bounded_accounts")
    val boundedAccounts: List<BoundedAccount>,
    @SerializedName("available_platforms")
    val availablePlatforms: List<Int>,
    @SerializedName("error")
    val error: String?,
)
