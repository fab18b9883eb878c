/*
 * Shared MSDKError instances for common failures, each with its own code.
 */
package com.ixtefen.sdk.android.model

/**
 * MSDKError equality compares only the code, so a copy with another message or cause still equals
 * the instance here.
 */
object CommonError {
    @JvmField
    val UNKNOWN_ERROR = MSDKError(-1, "Unknown error occurred")
    @JvmField
    val APP_NOT_INSTALLED = MSDKError(1000, "The application is not installed")
    @JvmField
    val UNSUPPORTED_OPERATION = MSDKError(1001, "Unsupported operation")
    @JvmField
    val USER_CANCELLED = MSDKError(1002, "The user canceled the request")
    @JvmField
    val USER_DENIED_REQUEST = MSDKError(1003, "The user denied the request")
    @JvmField
    val NETWORK_EXCEPTION = MSDKError(1004, "Network error")
    @JvmField
    val SERVER_ERROR = MSDKError(1005, "Server error")
    @JvmField
    val INVALID_PARAMETERS = MSDKError(1006, "The parameter is invalid")
    @JvmField
    val MD5_ERROR = MSDKError(1007, "MD5 encrypt error")
    @JvmField
    val FILE_NOT_FOUND = MSDKError(1008, "The file is not found")
    @JvmField
    val JAVASCRIPT_ERROR = MSDKError(1009, "Javascript execution error")
}
