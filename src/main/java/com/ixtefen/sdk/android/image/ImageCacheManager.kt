package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import com.ixtefen.sdk.android.utils.UriUtils

/**
 * Images by URI: from memory, else from the disk cache, else loaded (downloaded or read) and kept
 * in both.
 */
internal object ImageCacheManager {
    private val memoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }
    private val diskCache: ImageCache by lazy { ImageDiskCache() }

    suspend fun getOrPut(uri: Uri): Bitmap? {
        val key = diskCache.generateKey(uri)
        memoryCache.get(key)?.let { return it }
        val bitmap = diskCache.get(key) ?: UriUtils.imageUriToBitmap(uri)?.also { diskCache.put(key, it) }
        return bitmap?.also { memoryCache.put(key, it) }
    }
}
