/*
 * Source-only marker for Int values that hold a logging status, using 0 for disabled and 1 for
 * enabled.
 */
package com.ixtefen.sdk.android.logging.gop.model

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class GopLoggingStatus {
    companion object {
        const val DISABLE = 0
        const val ENABLE = 1
    }
}
