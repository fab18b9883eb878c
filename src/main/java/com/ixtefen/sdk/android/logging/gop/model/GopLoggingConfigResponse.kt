/*
 * Gson-mapped reply carrying an integer status and a reason string, read from the "status" and
 * "reason" JSON keys.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.annotations.SerializedName

@JacocoExcludeGenerated
internal data class GopLoggingConfigResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("reason")
    val reason: String
)
