/*
 * Stores bitmaps on disk in an LRU cache capped at 50,000,000 bytes, where each entry holds a
 * single value at index 0. Keys come from generateKey, which hashes a URI. get decodes the stored
 * value back into a Bitmap, put writes encoded bytes through an editor and commits them, and
 * remove deletes an entry. All disk work runs on MSDKDispatchers.IO.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import com.ixtefen.sdk.android.exts.toBimap
import com.ixtefen.sdk.android.exts.toBytes
import com.ixtefen.sdk.android.exts.toSha256
import com.ixtefen.sdk.android.log.Logger
import kotlinx.coroutines.withContext
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File

@JacocoExcludeGenerated
internal class ImageDiskCache(cacheDir: File) : ImageCache {
    /**
     * Builds a key that DiskLruCache accepts, since it limits keys to lowercase letters, digits,
     * underscore and hyphen, up to 120 characters. A 32-byte SHA-256 digest encodes to 44 URL-safe
     * Base64 characters ending in one '=' pad. Stripping the pad leaves 43, so the 120 cut only
     * guards the limit.
     */
    override fun generateKey(uri: Uri): String {
        return uri
            .toString()
            .toSha256()
            .let {
                Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP)
            }
            .lowercase()
            .replace(Regex("[^a-z0-9_-]"), "")
            .let {
                if (it.length > 120) {
                    it.substring(0, 120)
                } else {
                    it
                }
            }
    }

    private val maxDiskCacheSize: Long = 50_000_000L
    private val diskCacheVersion: Int = 1
    private val diskLruCache: DiskLruCache

    init {
        this.diskLruCache = DiskLruCache.open(
            cacheDir,
            diskCacheVersion,
            1,
            maxDiskCacheSize
        )
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Logger.w("can't make dirs in ${cacheDir.absolutePath}", false)
            }
        }
    }

    constructor(cacheDirName: String = "cache_images") : this(
        File(
            getMSDKCacheDir(MSDK.application),
            cacheDirName
        )
    )

    override suspend fun get(key: String): Bitmap? = withContext(MSDKDispatchers.IO) {
        diskLruCache.get(key).use { snapshot ->
            snapshot?.let {
                it.getInputStream(0).use { stream ->
                    stream!!.readBytes().toBimap()
                }
            }
        }
    }

    override suspend fun put(key: String, bitmap: Bitmap): Unit = withContext(MSDKDispatchers.IO) {
        val bytes = bitmap.toBytes() ?: return@withContext
        // edit returns null while another edit of the same key is open, so a concurrent put is
        // skipped rather than waited for.
        val editor = diskLruCache.edit(key) ?: return@withContext
        try {
            editor.newOutputStream(0).use { os ->
                os.write(bytes)
            }
            editor.commit()
            diskLruCache.flush()
        } catch (_: Exception) {
            // Discard the partially written entry
            editor.abort()
        }
    }

    /**
     * Errors from the cache are reported as false, the same as for a key that was not present.
     */
    override suspend fun remove(key: String): Boolean {
        return try {
            withContext(MSDKDispatchers.IO) {
                diskLruCache.remove(key)
            }
        } catch (_: Exception) {
            false
        }
    }
}
