/*
 * Shares a single video through the system share sheet. `share` runs on the activity's lifecycle
 * scope and rejects invalid content. It resolves the video to a URI and builds a video intent
 * whose MIME type is set from that URI. It then launches the base class's chooser through a
 * launcher registered on the caller, with this handler as the result callback. A successful launch
 * calls `registerUserSelectionReceiver`, and every failure goes to `callback`.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.utils.ShareUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : AbsShareSheetContentHandler<ShareVideoContent>(activity) {

    /**
     * AndroidX requires this registration before the caller reaches STARTED, so construction must
     * happen early in the caller's lifecycle.
     */
    private val activityResultLauncher = activityResultCaller.registerForActivityResult(
        StartActivityForResult(),
        this
    )

    override fun share(content: ShareVideoContent) {
        activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
            // Invalid content is rejected before any URI resolution is attempted.
            if (content.isInvalid()) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback?.onResult(Result.Failure(error))
                return@launch
            }

            val videoUri = content.getVideoUri("share_video")
            // An unresolvable video is reported with the same INVALID_PARAMETERS error as invalid
            // content, so callers cannot tell the two apart.
            if (videoUri == null) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback?.onResult(Result.Failure(error))
                return@launch
            }

            val shareIntent = ShareUtils.obtainIntentForVideoSharing(videoUri)
            shareIntent.setMimeType(videoUri, FileType.VIDEO)
            // This replaces any existing flags; the read grant lets the chosen app open the video
            // URI.
            shareIntent.flags = FLAG_GRANT_READ_URI_PERMISSION

            val systemShareIntent = createChooser(shareIntent)
            // Success waits on the user's selection, while a failed launch is reported directly.
            when (val result = activityResultLauncher.launchSafely(systemShareIntent)) {
                is Result.Success -> {
                    registerUserSelectionReceiver()
                }
                is Result.Failure -> {
                    callback?.onResult(result)
                }
            }
        }
    }
}
