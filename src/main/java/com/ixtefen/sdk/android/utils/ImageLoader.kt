/*
 * Starts a chained image request by wrapping a file, URI or URI string in an ImageTarget. It also
 * cancels the load job that LoadImageJobManager tracks for an ImageView, if there is one.
 */
package com.ixtefen.sdk.android.utils

import android.net.Uri
import android.widget.ImageView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.image.LoadImageJobManager
import java.io.File

@JacocoExcludeGenerated
object ImageLoader {

  @JvmStatic
  fun load(file: File): ImageTarget {
    return ImageTarget(file)
  }

  @JvmStatic
  fun load(uri: Uri): ImageTarget {
    return ImageTarget(uri)
  }

  @JvmStatic
  fun load(uriString: String?): ImageTarget {
    return ImageTarget(uriString)
  }

  @JvmStatic
  fun cancel(imageView: ImageView) {
    LoadImageJobManager.getJob(imageView)?.cancel()
  }
}
