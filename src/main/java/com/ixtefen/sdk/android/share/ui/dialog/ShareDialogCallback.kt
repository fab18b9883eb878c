/*
 * Contract a share dialog uses to post text asynchronously, load user info and report its final
 * result. getRemainingCharCount defaults to limit minus text length, so 10 characters against a
 * limit of 8 gives -2.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareUserInfo

@JacocoExcludeGenerated
interface ShareDialogCallback {

    fun onFinish(result: Result<String>)

    suspend fun shareAsync(text: String, params: ShareDialogParams): Result<String>

    suspend fun loadUserInfoAsync(): ShareUserInfo?

    fun getRemainingCharCount(
        text: String,
        maxCharacterCount: Int,
    ): Int = maxCharacterCount - text.length
}
