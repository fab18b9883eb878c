/*
 * Shares plain text to LINE, sending the content's full text as the single text extra.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.fullContent

internal class LineTextContentHandler(activity: Activity) :
    LineShareContentHandler<ShareTextContent>(activity) {
    override suspend fun buildIntent(content: ShareTextContent): Intent {
        return super.buildIntent(content).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, content.fullContent())
        }
    }

    override fun checkParamsInvalid(content: ShareTextContent): Boolean {
        // Content is invalid only when text, link and hashtags are all empty; for example, an
        // empty text with a nonempty link still shares.
        return content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()
    }
}
