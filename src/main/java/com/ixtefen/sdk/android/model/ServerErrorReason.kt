/*
 * Gives string keys for server error categories as constants on a source-only annotation that can
 * mark functions, parameters and locals.
 */
package com.ixtefen.sdk.android.model

/**
 * Machine readable error code categories
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
annotation class ServerErrorReason  {
    companion object {
        const val SERVER_ERROR = "server_error"
        const val ERROR_SCOPE = "error_scope"
        const val ERROR_PARAMS = "error_params"
    }
}
