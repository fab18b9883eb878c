package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import f5.c_2

/**
 * status is a plain Int; reason is non-null, unlike in GopLoggingConfig.
 */
@JacocoExcludeGenerated
internal data class GopLoggingConfigResponse(
    @c_2("status")
    val status: Int,
    @c_2("reason")
    val reason: String
)
