/*
 * Callback receiving either the bound accounts with their platform type codes, or an MSDKError on
 * failure.
 */
package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.bind.model.BoundedAccount
import com.ixtefen.sdk.android.model.MSDKError

interface OnBindPlatformInfoListener {
    fun onSuccess(
        boundAccountList: List<BoundedAccount>,
        platformTypes: List<Int>
    )

    fun onFailure(error: MSDKError)
}
