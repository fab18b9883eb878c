package com.ixtefen.sdk.android.share.model

/**
 * A video to share: a file or a raw resource.
 */
interface ShareVideoContent : ShareContent {
    fun isInvalid(): Boolean
}
