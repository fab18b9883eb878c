package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream

@JacocoExcludeGenerated
fun ByteArray.decodeBitmap(): Bitmap? = try {
    // Returns null both for data that cannot be decoded and for a bitmap too large to allocate.
    BitmapFactory.decodeByteArray(this, 0, size)
} catch (_: OutOfMemoryError) {
    // fail to create bitmap with a large size file
    null
}

// Default upper bound in bytes for compressed image data
const val DEFAULT_MAX_IMAGE_DATA_LENGTH: Int = 500_000

suspend fun ByteArray.toBimap(): Bitmap? {
    // An empty array returns null straight away, without switching dispatchers.
    if (isEmpty()) return null

    return withContext(MSDKDispatchers.IO) {
        this@toBimap.decodeBitmap()
    }
}

suspend fun Bitmap?.toBytes(): ByteArray? {
    if (this == null) return null

    return withContext(MSDKDispatchers.IO) {
        ByteArrayOutputStream().use {
            this@toBytes.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.toByteArray()
        }
    }
}

/**
 * Convert bitmap to bytes and compress if bitmap bytes size > maxSize
 *
 * @param maxSize Max image data will be less than this param
 */
@JacocoExcludeGenerated
suspend fun Bitmap?.toCompressedBytes(maxSize: Int = DEFAULT_MAX_IMAGE_DATA_LENGTH): ByteArray? {
    return if (this == null) null else withContext(MSDKDispatchers.IO) {
        ByteArrayOutputStream().use { outputStream ->
            var quality = 85
            compress(Bitmap.CompressFormat.PNG, quality, outputStream)
            var bytes = outputStream.toByteArray()
            // Quality steps 85, 72, 61, 51, 43, 36, 30, 25, and the loop stops once it drops below
            // 30. The returned bytes can therefore still exceed maxSize.
            while (bytes.size > maxSize && quality >= 30) {
                // Without the reset, each new pass would be appended after the previous output.
                outputStream.reset()  // reset for new compressing
                quality = (quality * 0.85).toInt()
                // PNG ignores quality, so the smaller passes are JPEG.
                compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                bytes = outputStream.toByteArray()
            }
            bytes
        }
    }

}

fun Bitmap?.toDrawable(): Drawable? = this?.let {
    // Uses application resources, so density comes from the application, not from any activity.
    BitmapDrawable(MSDK.application.resources, this)
}

@JacocoExcludeGenerated
fun Bitmap.toCircular(): Drawable =
    RoundedBitmapDrawableFactory.create(MSDK.application.resources, this)
        .apply { isCircular = true }

/**
 * Returns a drawable with a rounded corner.
 *
 * @param cornerRadius Amount of radius in pixels to use for rounded corners
 */
@JacocoExcludeGenerated
fun Bitmap.toRoundedCorner(cornerRadius: Float): Drawable =
    RoundedBitmapDrawableFactory.create(MSDK.application.resources, this)
        .apply { this.cornerRadius = cornerRadius }


/**
 * Runs [block] on this bitmap and recycles it afterwards.
 *
 * @param block the block of usage that is executed with this resource.
 * @return the result of invoking [block] on this resource.
 */
inline fun <R> Bitmap.use(block: (Bitmap) -> R): R =
    try {
        block(this)
    } finally {
        // Recycles even when block throws. The guard lets block recycle the bitmap itself. Nothing
        // returned from block may keep using this bitmap.
        if (!isRecycled) {
            recycle()
        }
    }
