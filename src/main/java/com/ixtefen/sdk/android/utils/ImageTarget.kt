/*
 * Collects the source URI and display options for one image load through chained setters. into()
 * then fills in a default placeholder and passes this object to a LoadImageJob built for the
 * target view. Options must be set before calling into(), because into() hands off the current
 * state.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.image.LoadImageJob
import java.io.File

@JacocoExcludeGenerated
class ImageTarget {
  internal val uri: Uri?
  internal var isCircular = false
  internal var cornerRadius: Float = 0f
  internal var placeHolder: Drawable? = null

  internal constructor(file: File) {
    // Null when the file does not exist or Uri.fromFile throws.
    this.uri = FileUtils.toUri(file)
  }

  internal constructor(uriString: String?) {
    // A null string leaves uri null.
    this.uri = uriString?.let { Uri.parse(it) }
  }

  constructor(uri: Uri) {
    this.uri = uri
  }

  fun isCircular(isCircular: Boolean): ImageTarget {
    this.isCircular = isCircular
    return this
  }

  fun cornerRadius(cornerRadius: Float): ImageTarget {
    this.cornerRadius = cornerRadius
    return this
  }

  fun placeholder(drawableRes: Int): ImageTarget {
    this.placeHolder = ContextCompat.getDrawable(MSDK.application, drawableRes)
    return this
  }

  fun placeholder(drawable: Drawable?): ImageTarget {
    this.placeHolder = drawable
    return this
  }

  fun into(imageView: ImageView) {
    // If no placeholder was set, the platform's darker_gray color is used.
    placeHolder = placeHolder ?: ColorDrawable(
      ContextCompat.getColor(MSDK.application, android.R.color.darker_gray)
    )
    LoadImageJob(imageView).load(this)
  }
}
