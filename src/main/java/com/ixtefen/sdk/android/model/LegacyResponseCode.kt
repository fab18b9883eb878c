/*
 * Integer status codes. SUCCESS is zero, and DEFAULT is the value that DataResponse.code starts
 * with.
 */
package com.ixtefen.sdk.android.model

@Retention
annotation class LegacyResponseCode {
    companion object {
        const val UNKNOWN = 1
        const val SUCCESS = 0
        const val DEFAULT = -1000
        const val ERROR_TOKEN = 1002
        const val ERROR_SCOPE = 1003
        const val ERROR_NO_AUTH = 1004
        const val ERROR_PARAMS = 1001
        const val ERROR_PLATFORM = 1101
    }
}
