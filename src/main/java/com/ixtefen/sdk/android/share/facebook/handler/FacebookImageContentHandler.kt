/*
 * Shares one or more images through Facebook's ShareDialog once the base handler reports a
 * successful login. onLoginSuccess first checks that the dialog can show photo content. It then
 * turns each image into a URI in a main-thread coroutine on the activity's lifecycle scope and
 * passes the built content to the launcher created with the handler. Every failure is sent to the
 * callback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.lifecycle.coroutineScope
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycle
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.facebook.share.widget.ShareDialog

/**
 * Facebook image share content handler.
 */
internal class FacebookImageContentHandler(
    private val activity: Activity,
    activityResultCaller: ActivityResultCaller,
) :
    FacebookShareContentHandler<FacebookShareImageContent>(
        activity,
        activityResultCaller
    ) {

    /**
     * This is a field initializer, so the launcher exists as soon as the handler is constructed.
     */
    private val shareLauncher = createShareLauncher()

    override fun onLoginSuccess(content: FacebookShareImageContent) {
        // Without a callback nothing is shared, because there would be nowhere to report the
        // result.
        val callback = callback ?: return

        // This check runs before any image is converted, so an unsupported dialog fails fast with
        // UNSUPPORTED_OPERATION.
        if (!ShareDialog.canShow(SharePhotoContent::class.java)) {
            val error = CommonError.UNSUPPORTED_OPERATION.withCauseMessage(null)
            callback.onResult(Result.Failure(error))
            return
        }

        activity.lifecycle.coroutineScope.launch(Dispatchers.Main.immediate) {
            // The index keeps the names distinct: three images are named facebook_share_image0,
            // facebook_share_image1 and facebook_share_image2.
            val sharePhotoList = content.images.mapIndexed { index, image ->
                SharePhoto.Builder()
                    .setImageUrl(image.getImageUri("facebook_share_image$index"))
                    .build()
            }

            // An empty image list reports INVALID_PARAMETERS, and the launcher is never started.
            if (sharePhotoList.isEmpty()) {
                val error = CommonError.INVALID_PARAMETERS.withCauseMessage(null)
                callback.onResult(Result.Failure(error))
            } else {
                val sharePhotoContent = SharePhotoContent.Builder()
                    .setPhotos(sharePhotoList)
                    .setShareHashtag(buildHashtag(content.hashtag))
                    .build()
                // The launcher delivers the result, so the callback is not called here.
                shareLauncher.launch(sharePhotoContent)
            }
        }
    }
}
