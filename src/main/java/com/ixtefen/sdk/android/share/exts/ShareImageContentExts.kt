/*
 * Turns share image content into a shareable file Uri. File content gives its own path. Resource
 * and byte content is decoded to a bitmap, written to a file once, and the path is stored on the
 * content so later calls skip decoding. Each decoded bitmap is recycled after writing.
 */
package com.ixtefen.sdk.android.share.exts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.fallbackFileExtension
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.share.model.CacheableShareContent
import com.ixtefen.sdk.android.share.model.ShareImageBytesContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareImageFileContent
import com.ixtefen.sdk.android.share.model.ShareImageResourceContent
import com.ixtefen.sdk.android.utils.FileUtils

import kotlinx.coroutines.withContext

/**
 * Returns null for invalid content, an empty mime type, a type that is neither file nor cacheable,
 * or a failed decode.
 */
private suspend fun getImageFilePath(content: ShareImageContent, mimeType: String): String? {
    if (content.isInvalid() || mimeType.isEmpty()) {
        return null
    }

    if (content is ShareImageFileContent) { // File.
        return content.filePath
    }

    if (content !is CacheableShareContent) {
        return null
    }

    // Must be CacheableShareContent
    content.cachedFilePath?.let {
        return it // Cached.
    }
    // A failed decode ends here, so no file is written and nothing is cached.
    val bitmap = decodeBitmap(content) ?: return null
    try {
        // The extension comes from the mime type, with "png" when none can be derived.
        val extension = mimeType.fallbackFileExtension { "png" }
        val path = FileUtils.saveBitmapToFileAsync(bitmap, extension)
        content.cachedFilePath = path
        return path
    } finally {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }
}

suspend fun ShareImageContent.getImageUri(mimeType: String): Uri? {
    return FileUtils.getSharedFileUri(getImageFilePath(this, mimeType))
}

/**
 * Any other cacheable subtype yields null, which getImageFilePath turns into a null path.
 */
private suspend fun decodeBitmap(shareContent: CacheableShareContent): Bitmap? {
    return when (shareContent) {
        is ShareImageResourceContent -> {
            decodeBitmapFromResource(shareContent)
        }
        is ShareImageBytesContent -> {
            shareContent.imageData.toBimap()
        }
        else -> {
            return null
        }
    }
}

/**
 * Decodes on the IO dispatcher. An OutOfMemoryError becomes null instead of crashing the share.
 */
private suspend fun decodeBitmapFromResource(resource: ShareImageResourceContent): Bitmap? {
    return withContext(MSDKDispatchers.IO) {
        try {
            BitmapFactory.decodeResource(MSDK.application.getResources(), resource.imageRes)
        } catch (ignored: OutOfMemoryError) {
            null
        }
    }
}
