package com.ixtefen.sdk.android.share.model

/**
 * An image to share: a file, a resource or bytes.
 */
interface ShareImageContent : ShareContent {
    fun isInvalid(): Boolean
}
