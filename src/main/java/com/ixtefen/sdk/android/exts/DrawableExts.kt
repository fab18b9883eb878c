/*
 * Turn drawables into bitmaps, and build shape drawables from a plain color. ImageResource values
 * become drawables either from a resource id or from decoded image data, and a failure gives null.
 */
package com.ixtefen.sdk.android.exts

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.ImageResource

/**
 * The size never shrinks below the intrinsic size: asking 50x50 of a 100x80 drawable yields
 * 100x80. A drawable with no intrinsic size and no given size ends in an invalid bitmap size. That
 * IllegalArgumentException, like running out of memory, returns null.
 */
fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight): Bitmap? {
    return try {
        // Opaque drawables need no alpha channel, so they use RGB_565 at two bytes per pixel
        // instead of four. The three-argument call that follows is the androidx toBitmap.
        val config = if (opacity == PixelFormat.OPAQUE) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
        toBitmap(width.coerceAtLeast(intrinsicWidth), height.coerceAtLeast(intrinsicHeight), config)
    } catch (ignored: IllegalArgumentException) {
        null
    } catch (ignored: OutOfMemoryError) {
        null
    }
}

/**
 * Get circular drawable of this color
 */
@JacocoExcludeGenerated
fun ColorDrawable.toCircular(): Drawable {
    return GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(this@toCircular.color)
    }
}

fun ImageResource?.toDrawable(): Drawable? {
    if (this == null) return null

    // A nonzero resource id takes precedence over image data. If decoding the data yields null,
    // the result is null.
    if (imageRes != 0) {
        return ContextCompat.getDrawable(MSDK.application, imageRes)
    } else if (imageData != null) {
        imageData.decodeBitmap()?.also {
            return BitmapDrawable(MSDK.application.resources, it)
        }
    }
    return null
}

/**
 * Get rounded corner drawable of this color
 */
@JacocoExcludeGenerated
fun ColorDrawable.toRoundedCorner(radius: Float): Drawable {
    // radius is in pixels, as GradientDrawable expects.
    return GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        setColor(this@toRoundedCorner.color)
        cornerRadius = radius
    }
}
