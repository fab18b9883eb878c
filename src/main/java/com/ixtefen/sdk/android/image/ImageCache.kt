package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri

/**
 * A store of loaded images, keyed by [generateKey] of their URI.
 */
internal interface ImageCache {
    fun generateKey(uri: Uri): String
    suspend fun get(key: String): Bitmap?
    suspend fun put(key: String, bitmap: Bitmap)
    suspend fun remove(key: String): Boolean
}
