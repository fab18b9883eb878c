package com.ixtefen.sdk.android.googleplay.utils

import com.ixtefen.sdk.android.Result

/**
 * Get service is available or not
 */
internal interface GooglePlayServiceAvailability {
    /**
     * isAvailable defaults to false. It becomes the result when the service state cannot be read.
     */
    fun getServiceState(
        isAvailable: Boolean = false
    ): Result<String>
}
