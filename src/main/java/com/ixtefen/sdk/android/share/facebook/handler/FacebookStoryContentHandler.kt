/*
 * Shares to a Facebook story by launching an add-to-story intent and reporting the outcome to the
 * handler's callback. share() checks that Facebook is installed. It then builds the intent in a
 * lifecycle-bound coroutine: it validates and adds the two background colours, a background video
 * or image, a sticker and the Facebook app id. An invalid colour reports INVALID_PARAMETERS and
 * stops before launch. If the launch itself fails, that failure is reported directly. Otherwise
 * the result comes back through the launcher registered at construction and is mapped in
 * onActivityResult.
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
import com.ixtefen.sdk.android.exts.isHexColor
import com.ixtefen.sdk.android.exts.launchSafely
import com.ixtefen.sdk.android.exts.mapToResult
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
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handler to handle the sharing experience for Facebook story.
 */
class FacebookStoryContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller
) : ShareContentHandler<FacebookShareStoryContent>(activity), ActivityResultCallback<ActivityResult> {
    companion object {
        /**
         * The intent action and extra keys used by the add-to-story intent.
         */
        private const val INTENT_ACTION = "com.facebook.stories.ADD_TO_STORY"
        private const val EXTRA_TOP_BACKGROUND_COLOR = "top_background_color"
        private const val EXTRA_BOTTOM_BACKGROUND_COLOR = "bottom_background_color"
    }

    /**
     * AndroidX accepts registration only before the caller is started, so it happens at
     * construction. Results are delivered to this handler's onActivityResult.
     */
    private val activityResultLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)

    /**
     * Initiate the Facebook story sharing protocol.
     */
    override fun share(content: FacebookShareStoryContent) {
        // With no callback set, share() returns at once and does nothing, not even the install
        // check.
        val callback = callback ?: return

        if (!AppManager.isInstalled(PlatformType.FACEBOOK)) {
            callback.onResult(Result.Failure(CommonError.APP_NOT_INSTALLED.withCauseMessage(null)))
            return
        }

        // The coroutine is tied to the activity's lifecycle scope. Main.immediate runs it at once
        // when share() is already called on the main thread.
        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            val storyIntent = Intent(INTENT_ACTION).apply {
                // Add story background colors.
                if (!setBackgroundColor(
                        this,
                        EXTRA_TOP_BACKGROUND_COLOR,
                        content.topBackgroundColor,
                        "Invalid topBackgroundColor"
                    )
                ) {
                    // return@launch leaves the whole coroutine from inside the inline apply block,
                    // so no intent is launched. setBackgroundColor has already reported the
                    // failure.
                    return@launch
                }
                if (!setBackgroundColor(
                        this,
                        EXTRA_BOTTOM_BACKGROUND_COLOR,
                        content.bottomBackgroundColor,
                        "Invalid bottomBackgroundColor"
                    )
                ) {
                    return@launch
                }

                // Add story background video/image uri.
                val uri = content.backgroundVideo?.getVideoUri("fb_story_background_video")
                    ?: content.backgroundImage?.getImageUri("fb_story_background_image")
                // The file type depends only on which field is set. A non-null backgroundVideo
                // gives VIDEO, even if an image is also set. Otherwise it is IMAGE, including when
                // neither is set and uri is null.
                val fileType = if (content.backgroundVideo != null) FileType.VIDEO else FileType.IMAGE
                setDataAndFileType(uri, fileType)

                // Add story sticker image.
                setStickerUri(
                    content.sticker?.getImageUri("fb_story_sticker")
                )

                // Add the Facebook app id.
                setFacebookAppId()
            }

            // Only a launch failure is reported here. A successful launch reports later through
            // onActivityResult.
            val result = activityResultLauncher.launchSafely(storyIntent)
            if (result is Result.Failure) {
                callback.onResult(result)
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        // Converts the returned activity result through mapToResult, using Result.SUCCESS.data as
        // the success value.
        callback?.onResult(result.mapToResult(Result.SUCCESS.data, null))
    }

    /**
     * Returns whether sharing may continue. A null colour is skipped, so no extra is added and the
     * result is true. A hex colour is stored under key. Anything else reports INVALID_PARAMETERS
     * with errorMessage and returns false.
     */
    private fun setBackgroundColor(
        intent: Intent,
        key: String,
        value: String?,
        errorMessage: String
    ): Boolean {
        return when {
            value == null -> true
            value.isHexColor() -> {
                intent.putExtra(key, value)
                true
            }
            else -> {
                callback?.onResult(
                    Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage(errorMessage))
                )
                false
            }
        }
    }
}
