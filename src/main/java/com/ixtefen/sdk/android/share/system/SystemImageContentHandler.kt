/*
 * Shares one image through the system chooser. The launcher is registered when the handler is
 * built, with the handler itself as the result callback, so the base class receives the chooser's
 * result. share() validates the content, resolves it to a URI, builds a send intent that grants
 * read access to that URI, wraps it in the chooser and launches it. Validation, URI and launch
 * failures go to the callback, while a successful launch starts listening for the user's pick.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity
import android.content.ClipData
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setMimeType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.utils.ShareUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : AbsShareSheetContentHandler<ShareImageContent>(
    activity,
),
    ActivityResultCallback<ActivityResult> {
    /**
     * AndroidX requires this registration before the caller reaches STARTED, so the handler must
     * be constructed early in the activity or fragment lifecycle.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this,
        )

    override fun share(content: ShareImageContent) {
        // Main.immediate runs the block at once when the caller is already on the main thread.
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            if (content.isInvalid()) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }
            val imgUri = content.getImageUri("image_share")
            if (imgUri == null) {
                callback?.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            val targetInt = ShareUtils.obtainIntentForImageSharing(imgUri)
                .apply {
                    // The ClipData lets the read grant reach whichever app the chooser starts;
                    // assigning flags replaces any flags set earlier.
                    clipData = ClipData.newRawUri(null, imgUri)
                    setMimeType(imgUri, FileType.IMAGE)
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }

            val chooserIntent = createChooser(targetInt)

            val result = activityResultLauncher.launchSafely(chooserIntent)
            when (result) {
                is Result.Success -> {
                    result.data
                    registerUserSelectionReceiver()
                }

                is Result.Failure -> callback?.onResult(result)
            }
        }
    }
}
