/*
 * A log entry with a message, a severity and an optional line number and source.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * lineNumber defaults to -1 and source defaults to an empty string.
 */
@JacocoExcludeGenerated
data class LogMessage(
    val message: String,
    val severity: Severity = Severity.INFO,
    val lineNumber: Int = -1,
    val source: String = "",
) {
    @JacocoExcludeGenerated
    enum class Severity(val value: String){
        INFO("INFO"), DEBUG("DEBUG"), ERROR("ERROR"), WARNING("WARNING");
    }
}
