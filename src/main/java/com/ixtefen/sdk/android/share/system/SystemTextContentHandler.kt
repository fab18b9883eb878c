/*
 * Shares text through the system share sheet. `share` runs on the activity's lifecycle scope and
 * rejects empty text. It then builds a text intent and, when a preview title exists, adds the
 * title and an optional preview image. It wraps the intent in the base class's chooser and
 * launches it through a launcher registered on the caller, with this handler passed as the result
 * callback. A successful launch calls `registerUserSelectionReceiver`, and any failure goes
 * straight to `callback`.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemTextContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<SystemShareTextContent>(activity) {

    /**
     * AndroidX requires this registration before the caller reaches STARTED, so the handler must
     * be constructed early in the caller's lifecycle.
     */
    private val activityResultLauncher = activityResultCaller.registerForActivityResult(
        StartActivityForResult(),
        this
    )

    override fun share(content: SystemShareTextContent) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // Empty text fails at once with INVALID_PARAMETERS and no share sheet is shown.
            if (content.sharingContent.isEmpty()) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback?.onResult(Result.Failure(error))
                return@launch
            }

            val shareIntent = ShareUtils.obtainIntentForTextSharing(content.sharingContent)
            // Assigning `flags` replaces any flags already on the intent; the read grant lets the
            // target app open a preview image URI.
            shareIntent.flags = FLAG_GRANT_READ_URI_PERMISSION
            // The preview image is only considered when a title is present.
            if (content.previewTitle.isNotEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TITLE, content.previewTitle)
                setupPreviewImage(shareIntent, content)
            }
            val chooserIntent = createChooser(shareIntent)
            // Success defers the final outcome to the user's selection, while a failed launch is
            // reported immediately.
            when (val result = activityResultLauncher.launchSafely(chooserIntent)) {
                is Result.Success -> {
                    registerUserSelectionReceiver()
                }
                is Result.Failure -> {
                    callback?.onResult(result)
                }
            }
        }
    }

    private suspend fun setupPreviewImage(shareIntent: Intent, content: SystemShareTextContent) {
        // A missing, invalid or unresolvable image skips the preview and sharing continues without
        // it.
        val previewImage = content.previewImage ?: return
        if (previewImage.isInvalid()) return

        val imageUri = previewImage.getImageUri("share_text_preview_image") ?: return
        // The image travels as ClipData so the intent's read-permission flag covers its URI.
        shareIntent.clipData = ClipData.newRawUri(null, imageUri)
    }
}
