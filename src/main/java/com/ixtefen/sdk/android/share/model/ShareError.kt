/*
 * Holds the error value reported when a share fails, with code 2000.
 */
package com.ixtefen.sdk.android.share.model

import com.ixtefen.sdk.android.model.MSDKError

internal object ShareError {
    @JvmField
    val SHARE_FAILED = MSDKError(2000, "Share failed")
}
