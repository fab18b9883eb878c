/*
 * Shares a video to Facebook Reels by starting the Facebook app with an explicit SHARE_TO_REEL
 * intent, not through an SDK dialog. share checks that the app is installed and then works in a
 * main-thread coroutine. There it resolves the video and optional sticker URIs, builds the intent
 * with the app id, video data and sticker, and starts it through the launcher registered at
 * construction. Failure is reported when the app is missing, the video URI is null, or the launch
 * fails. Any activity result that comes back is reported as success.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.coroutineScope
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.exts.setFacebookAppId
import com.ixtefen.sdk.android.share.facebook.exts.setStickerUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Share content handler for facebook reels.
 */
internal class FacebookReelsContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) : ShareContentHandler<FacebookShareReelsContent>(activity),
    ActivityResultCallback<ActivityResult> {

    /**
     * The launcher is registered with this handler as its callback, so the returned result arrives
     * in onActivityResult.
     */
    private val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    /**
     * The result code is never read, so a share the user cancels is also reported as
     * Result.SUCCESS.
     */
    override fun onActivityResult(result: ActivityResult) {
        // Any returned result is reported to the caller as success.
        callback?.onResult(Result.SUCCESS)
    }

    override fun share(content: FacebookShareReelsContent) {
        // Without a callback nothing happens, not even the install check.
        val callback = callback ?: return

        if (!AppManager.isInstalled(PlatformType.FACEBOOK)) {
            // Facebook app is not installed.
            val error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            // The video is named fb_reels_video when its URI is resolved.
            val videoUri =
                content.video.getVideoUri("fb_reels_video")

            // A missing video URI fails with INVALID_PARAMETERS before any intent is built.
            if (videoUri == null) {
                callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(null)))
                return@launch
            }

            val intent = Intent(INTENT_ACTION).apply {
                setFacebookAppId()
                setDataAndFileType(videoUri, FileType.VIDEO)
                // The sticker is optional. With no sticker, setStickerUri receives null and adds
                // no extra.
                setStickerUri(content.sticker?.getImageUri("fb_reels_sticker"))
            }

            // Only a failed launch is reported here. After a successful launch the callback waits
            // for onActivityResult, so the result is reported only once.
            val result = activityResultLauncher.launchSafely(intent)
            if (result is Result.Failure) {
                // fail to launch the facebook call.
                callback.onResult(result)
            }
        }
    }

    companion object {
        /**
         * This action string is the only thing the intent uses to target the Facebook Reels share
         * screen.
         */
        private const val INTENT_ACTION = "com.facebook.reels.SHARE_TO_REEL"
    }
}
