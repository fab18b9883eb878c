package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.ShareContent

/**
 * The activity a share runs in: it holds the content being shared and takes the share's result.
 */
internal interface ShareContentOwner : Callback<String> {
    val content: ShareContent?
}
