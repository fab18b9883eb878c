/*
 * Helpers for system share intents: a hashtag normaliser, and three ACTION_SEND builders that
 * differ only in MIME type and in carrying text as EXTRA_TEXT or a URI as EXTRA_STREAM.
 */
package com.ixtefen.sdk.android.share.utils

import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.model.MimeType

internal object ShareUtils {

    /**
     * "game" and " #game " both give "#game"; a blank tag gives "".
     */
    fun formatHashtag(hashtag: String): String {
        val tag = hashtag.trim()
        // An empty result is returned bare, so no lone "#" is produced.
        return if (tag.isEmpty() || tag.startsWith("#")) tag else "#$tag"
    }

    fun obtainIntentForTextSharing(text: String): Intent =
        Intent(Intent.ACTION_SEND).setType(MimeType.PLAIN_TEXT).putExtra(Intent.EXTRA_TEXT, text)

    fun obtainIntentForImageSharing(uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).setType(MimeType.IMAGE).putExtra(Intent.EXTRA_STREAM, uri)

    fun obtainIntentForVideoSharing(uri: Uri): Intent =
        Intent(Intent.ACTION_SEND).setType(MimeType.VIDEO).putExtra(Intent.EXTRA_STREAM, uri)
}
