/*
 * Shares text, a link and a hashtag as a Facebook ShareLinkContent through the share dialog, once
 * the base class has finished login. The dialog launcher is created during construction, as
 * registration requires. onLoginSuccess rejects content with nothing to share or a dialog that
 * cannot show link content, then launches the dialog. The final result reaches the callback
 * through the base class's share callback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.exts.withUrlScheme
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.model.ShareTextContent

internal class FacebookTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<ShareTextContent>(
    activity = activity,
    activityResultCaller = activityResultCaller
) {
    /**
     * Must stay a property initializer so the launcher is registered before the caller is started.
     */
    private val shareLauncher = createShareLauncher()

    override fun onLoginSuccess(content: ShareTextContent) {
        val callback = this.callback ?: return
        // Fails only when all three fields are empty. For example, an empty text and link with one
        // hashtag still passes.
        if (content.content.isEmpty() && content.link.isEmpty() && content.hashtags.isEmpty()) {
            callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
            return
        }
        // Stops with UNSUPPORTED_OPERATION when the share dialog cannot show link content, so the
        // launcher is never called.
        if (!ShareDialog.canShow(ShareLinkContent::class.java)) {
            callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)))
            return
        }
        // Only the first hashtag is shared, and any others are dropped. An empty link (the hashtag
        // share) is left out.
        val shareContent = ShareLinkContent.Builder()
            .setContentUrl(content.link.takeIf { it.isNotEmpty() }?.let { Uri.parse(it.withUrlScheme()) })
            .setQuote(content.content)
            .setShareHashtag(content.hashtags.firstOrNull()?.let { buildHashtag(it) })
            .build()

        shareLauncher.launch(shareContent)
    }
}
