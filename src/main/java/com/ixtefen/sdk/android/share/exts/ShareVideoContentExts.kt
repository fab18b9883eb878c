/*
 * Video counterpart of the image helpers: file content gives its path, while raw resource content
 * is copied to a file once and its path cached on the content. Any other input gives null before
 * the path is mapped to a Uri.
 */
package com.ixtefen.sdk.android.share.exts

import android.net.Uri

import com.ixtefen.sdk.android.exts.fallbackFileExtension
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.ShareVideoFileContent
import com.ixtefen.sdk.android.share.model.ShareVideoResourceContent
import com.ixtefen.sdk.android.utils.FileUtils

private suspend fun getVideoFilePath(content: ShareVideoContent, mimeType: String): String? {
    if (content.isInvalid() || mimeType.isEmpty()) {
        return null
    }

    if (content is ShareVideoFileContent) { // File.
        return content.filePath
    }

    val videoResContent = content as? ShareVideoResourceContent ?: return null

    // The extension is worked out before the cache check, with "mp4" as fallback, but a cached
    // path is returned unchanged.
    val extension = mimeType.fallbackFileExtension { "mp4" }

    // Cached
    videoResContent.cachedFilePath?.let {
        return it
    }

    // Only a first call for this content copies the raw resource.
    val path = FileUtils.saveRawToFileAsync(videoResContent.videoRes, extension)
    videoResContent.cachedFilePath = path
    return path
}

suspend fun ShareVideoContent.getVideoUri(mimeType: String): Uri? {
    return FileUtils.getSharedFileUri(getVideoFilePath(this, mimeType))
}
