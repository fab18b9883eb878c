/*
 * Registers the LINE platform with the share framework and maps each kind of share content to a
 * LINE handler that builds and launches the share intent.
 */
package com.ixtefen.sdk.android.share.line

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.model.PlatformType
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineImageContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineTextContentHandler
import com.ixtefen.sdk.android.share.line.handler.LineVideoContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent

internal class LineShareComponent : ShareComponent() {
    /**
     * The component answers only for the LINE platform type.
     */
    override val supportPlatformTypes: IntArray = intArrayOf(PlatformType.LINE)

    override fun buildShareContentHandler(
        type: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): ShareContentHandler<*>? {
        // Chooses by the runtime kind of content: text, image and video each get their own handler
        // bound to the activity, and any other kind yields null, meaning no handler.
        return when (content) {
            is ShareTextContent -> LineTextContentHandler(activity)
            is ShareImageContent -> LineImageContentHandler(activity)
            is ShareVideoContent -> LineVideoContentHandler(activity)
            else -> null
        }
    }
}
