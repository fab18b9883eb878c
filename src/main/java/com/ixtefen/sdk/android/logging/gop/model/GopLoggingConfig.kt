/*
 * Holds a logging on/off flag together with an optional reason text.
 */
package com.ixtefen.sdk.android.logging.gop.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal data class GopLoggingConfig(
    val enable: Boolean,
    val reason: String?
)
