/*
 * Shares a video to Facebook through the Facebook share dialog and reports each failure to the
 * inherited callback as a Result.Failure. share checks that the Facebook app is installed and only
 * then hands off to the base class. onLoginSuccess checks that the dialog can show video content.
 * It then resolves the video to a local Uri inside a coroutine tied to the activity's lifecycle
 * and passes the built ShareVideoContent to the launcher created at construction.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.coroutineScope
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.app.AppManager
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.facebook.share.widget.ShareDialog

class FacebookVideoContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : FacebookShareContentHandler<FacebookShareVideoContent>(activity, activityResultCaller) {

    /**
     * Created once when the handler is constructed and reused for every launch.
     */
    private val shareLauncher = createShareLauncher()

    override fun onLoginSuccess(content: FacebookShareVideoContent) {
        // If no callback is registered there is nowhere to report a result, so the share is
        // dropped without any signal.
        val callback = callback ?: return

        if (!ShareDialog.canShow(ShareVideoContent::class.java)) {
            val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        // Dispatchers.Main.immediate runs the block at once when already on the main thread. The
        // scope belongs to the activity's Lifecycle, so a destroyed activity cancels the launch.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val videoUri = content.video.getVideoUri("fb_wall_video")
            // A null Uri means the video could not be resolved; it is reported as invalid
            // parameters instead of being thrown.
            if (videoUri == null) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback.onResult(Result.Failure(error))
                return@launch
            }

            val shareVideo = ShareVideo.Builder().setLocalUrl(videoUri).build()

            val shareContent = ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setShareHashtag(buildHashtag(content.hashtag))
                .build()

            shareLauncher.launch(shareContent)
        }
    }

    override fun share(content: FacebookShareVideoContent) {
        // When Facebook is not installed, the base share flow is skipped entirely and
        // APP_NOT_INSTALLED is reported.
        if (AppManager.isInstalled(PlatformType.FACEBOOK)) {
            super.share(content)
            return
        }

        val callback = callback ?: return
        val error = CommonError.APP_NOT_INSTALLED.withCauseMessage(null)
        callback.onResult(Result.Failure(error))
    }

}
