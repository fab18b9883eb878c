/*
 * Turns a video share into an intent by extending the base handler's intent. The video's URI is
 * set as the intent's data, typed as video, and also as the stream extra. Content that reports
 * itself invalid is refused through checkParamsInvalid.
 */
package com.ixtefen.sdk.android.share.line.handler

import android.app.Activity
import android.content.Intent
import com.ixtefen.sdk.android.exts.setDataAndFileType
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.share.exts.getVideoUri
import com.ixtefen.sdk.android.share.model.ShareVideoContent

internal class LineVideoContentHandler(activity: Activity) :
    LineShareContentHandler<ShareVideoContent>(activity) {
    override suspend fun buildIntent(content: ShareVideoContent): Intent {
        // The video goes as a shared file URI that LINE is allowed to read.
        val uri = content.getVideoUri("line_share_video")
        // The parent's intent is extended rather than replaced, so what it already set is kept.
        return super.buildIntent(content).apply {
            setDataAndFileType(uri, FileType.VIDEO)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
    }

    override fun checkParamsInvalid(content: ShareVideoContent): Boolean = content.isInvalid()
}
