/*
 * Builds LINE's share intent for an image. It starts from the base handler's intent and adds the
 * image's URI, both as the intent's data with an image type and as EXTRA_STREAM. The content's own
 * isInvalid check decides whether its parameters are invalid.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getImageUri
import com.ixtefen.sdk.android.share.model.ShareImageContent

internal class LineImageContentHandler(activity: Activity) :
    LineShareContentHandler<ShareImageContent>(activity) {
    override suspend fun buildIntent(content: ShareImageContent): Intent {
        // The image goes as a shared file URI that LINE is allowed to read.
        val uri = content.getImageUri("line_share_image")
        return super.buildIntent(content).apply {
            setDataAndFileType(uri, FileType.IMAGE)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
    }

    override fun checkParamsInvalid(content: ShareImageContent): Boolean = content.isInvalid()
}
