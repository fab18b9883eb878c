/*
 * Holds one shared MSDKError, code -1000, for a failed activity start.
 */
package com.ixtefen.sdk.android.model

object PlatformError {
    @JvmField
    val CANNOT_START_ACTIVITY = MSDKError(
        code = -1000,
        errorMessage = "Cannot start the activity"
    )
}
