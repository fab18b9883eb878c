/*
 * Picks the system share handler from the runtime type of the content, for the single SYSTEM
 * platform type it declares. The when checks text first, then image, then video, so content
 * matching several types gets the first match. The platformType argument is not consulted, and any
 * other content yields null.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.SystemShareTextContent

internal class SystemShareComponent :
    ShareComponent() {
    override val supportPlatformTypes: IntArray = intArrayOf(PlatformType.SYSTEM)

    /**
     * Every handler receives the same activity and result caller, and each call builds a new
     * handler.
     */
    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>? = when (content) {
        is SystemShareTextContent ->
            SystemTextContentHandler(
                activity = activity,
                activityResultCaller = activityResultCaller,
            )

        is ShareImageContent ->
            SystemImageContentHandler(
                activity = activity,
                activityResultCaller = activityResultCaller,
            )

        is ShareVideoContent ->
            SystemVideoContentHandler(
                activity = activity,
                activityResultCaller = activityResultCaller,
            )

        else -> null
    }
}
