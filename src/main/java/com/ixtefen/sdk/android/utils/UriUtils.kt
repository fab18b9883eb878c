/*
 * Turns content, file and network Uris into file metadata and bitmaps for images and video. Path,
 * name and size lookups go to a new FileUriParser built on MSDK.application for each call, so
 * MSDK.application must be set first. Decoding runs on MSDKDispatchers.IO inside runCatching, so a
 * failure is logged at info level and comes back as null rather than being thrown. Video
 * thumbnails first try ThumbnailUtils on a resolved file path and otherwise fall back to a
 * MediaMetadataRetriever frame.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.webkit.URLUtil
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.FileType
import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.withContext

/** A utility class for Uri support. */
object UriUtils {

    /**
     * Returns the file path from content uri.
     */
    suspend fun getFilePath(
        uri: Uri?,
        type: FileType = FileType.DEFAULT
    ): String? {
        val application = MSDK.application
        return FileUriParser(application).getFilePath(uri, type)
    }

    /**
     * Returns the file name from content uri.
     */
    suspend fun getFileName(
        uri: Uri?,
        type: FileType = FileType.DEFAULT
    ): String? {
        val application = MSDK.application
        return FileUriParser(application).getFileName(uri, type)
    }

    /**
     * Get mime type of the uri
     */
    suspend fun getMimeType(
        uri: Uri?,
        type: FileType = FileType.DEFAULT
    ): String? = withContext(MSDKDispatchers.IO) {
        if (uri == null) return@withContext null

        // The mime type is tried three ways in turn: from the resolved file name, then from the
        // ContentResolver, then on Android 8+ by probing the Uri path. An empty string from
        // FileUtils skips the resolver, because that check is for null only, but it still triggers
        // the probe, which checks for null or empty. Any exception from probing, such as a null
        // path, yields null.
        val filename = getFileName(uri, type)
        var mimeType = FileUtils.getMimeType(filename)
        if (mimeType == null) {
            mimeType = MSDK.application.contentResolver.getType(uri)
        }
        if (mimeType.isNullOrEmpty() && BuildEnv.Version.isAndroid8orAbove()) {
            mimeType = runCatching {
                Files.probeContentType(
                    Paths.get(uri.path)
                )
            }.getOrNull()
        }
        return@withContext mimeType
    }

    suspend fun getFileSize(
        uri: Uri,
        type: FileType = FileType.DEFAULT
    ): Long? {
        val application = MSDK.application
        return FileUriParser(application).getFileSize(uri, type)
    }

    @JacocoExcludeGenerated
    suspend fun imageFileUriToBitmap(uri: Uri): Bitmap? {
        val resolver = MSDK.application.contentResolver
        return withContext(MSDKDispatchers.IO) {
            runCatching {
                // ImageDecoder is used from Android 9; older versions use the deprecated
                // MediaStore getter. Both read through the ContentResolver, so content and file
                // Uris are handled here.
                if (BuildEnv.Version.isAndroid9orAbove()) {
                    ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri))
                } else {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(resolver, uri)
                }
            }.onFailure {
                Logger.i("decode uri to bitmap failed, $uri")
            }.getOrNull()
        }
    }

    suspend fun imageUriToBitmap(uri: Uri): Bitmap? {
        val uriStr = uri.toString()
        // Only Uris that URLUtil treats as network URLs, such as http or https, are fetched over
        // the network; every other scheme goes to the resolver-based decode.
        if (!URLUtil.isNetworkUrl(uriStr)) {
            return imageFileUriToBitmap(uri)
        }

        return withContext(MSDKDispatchers.IO) {
            runCatching {
                // use closes the stream after decoding. decodeStream can return null for data it
                // cannot decode without throwing, so that case returns null without a log line.
                urlToInputStream(uriStr).use {
                    BitmapFactory.decodeStream(
                        it
                    )
                }
            }
        }.onFailure {
            Logger.i("failed to load $uri")
        }.getOrNull()
    }

    @JacocoExcludeGenerated
    private fun urlToInputStream(url: String): InputStream {
        return URL(url).openStream()
    }

    @Suppress("DEPRECATION")
    suspend fun videoUriToBitmap(uri: Uri, size: Int = 512): Bitmap? {
        return withContext(MSDKDispatchers.IO) {
            val thumbnail = runCatching {
                // When no file path can be resolved, this yields null, and the method falls
                // through to frame extraction below.
                val filePath = getFilePath(uri, FileType.VIDEO) ?: return@runCatching null
                // From Android 10 the requested size bounds the thumbnail; older versions use
                // MINI_KIND and ignore size.
                if (BuildEnv.Version.isAndroid10orAbove()) {
                    ThumbnailUtils.createVideoThumbnail(File(filePath), Size(size, size), null)
                } else {
                    ThumbnailUtils.createVideoThumbnail(
                        filePath,
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )
                }
            }.onFailure {
                Logger.i("decode video thumbnail failed $uri")
            }.getOrNull()

            // Reached with null both when the thumbnail call threw and when it returned nothing.
            thumbnail ?: getVideoFrame(uri, size)
        }
    }

    // MediaMetadataRetriever is AutoCloseable only from Android 10; older versions need release().
    private fun MediaMetadataRetriever.use(function: (MediaMetadataRetriever) -> Bitmap?): Bitmap? {
        // Either branch releases the retriever even when function throws.
        return if (BuildEnv.Version.isAndroid10orAbove()) {
            (this as AutoCloseable).use { function(this) }
        } else {
            try {
                function(this)
            } finally {
                this.release()
            }
        }
    }

    private suspend fun getVideoFrame(uri: Uri?, size: Int): Bitmap? {
        return withContext(MSDKDispatchers.IO) {
            runCatching {
                MediaMetadataRetriever().use {
                    it.setDataSource(MSDK.application, uri)
                    // From API 27 the frame is scaled to fit within size by size; older versions
                    // return the frame at full resolution. The time 1000 is in microseconds, and
                    // OPTION_NEXT_SYNC picks the first sync frame at or after it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        @Suppress("NewApi")
                        it.getScaledFrameAtTime(
                            1000,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC,
                            size,
                            size
                        )
                    } else {
                        it.frameAtTime
                    }
                }
            }.onFailure {
                Logger.i("decode video frame failed, $uri")
            }.getOrNull()
        }
    }
}
