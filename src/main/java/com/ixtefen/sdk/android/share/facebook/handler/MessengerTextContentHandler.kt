/*
 * Shares a link through the Messenger message dialog. share checks, in order, that a callback
 * exists, that the link is not empty and that the dialog can show link content. Each failure is
 * reported through the callback, and the launcher runs only when all checks pass.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResultCaller
import com.facebook.share.model.ShareLinkContent
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent
import com.facebook.share.widget.MessageDialog

/**
 * A handler that shares a link on Messenger.
 */
class MessengerTextContentHandler(
    activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<MessengerShareTextContent>(activity, activityResultCaller) {

    private val shareLauncher = createMessengerLauncher()

    override fun share(content: MessengerShareTextContent) {
        val callback = callback ?: return

        // An empty link, which is the Builder's default, fails here as invalid parameters.
        if (content.link.isEmpty()) {
            val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // A dialog that cannot show link content is reported as the app not being installed.
        if (!MessageDialog.canShow(ShareLinkContent::class.java)) {
            val error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        val linkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(content.link))
            .build()

        shareLauncher.launch(linkContent)
    }
}
