/*
 * Reads and writes files under a directory, which defaults to the SDK cache directory, and builds
 * URIs and MIME types for files. Each save method passes its writing step to saveToFileAsync. That
 * method creates the directory, deletes an existing file when overwrite is on, runs the step on
 * the IO dispatcher and turns any exception into false. The public savers then map that boolean to
 * the saved path or to an empty string.
 */
package com.ixtefen.sdk.android.utils

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.getMSDKCacheDir
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.withContext

object FileUtils {
  suspend fun loadTextFromFileAsync(file: File): String {
    // A missing file returns an empty string without switching dispatchers, and an IOException
    // while reading also returns an empty string.
    if (!file.exists()) return ""
    return withContext(MSDKDispatchers.IO) {
      try {
        file.readText()
      } catch (ioException: IOException) {
        ""
      }
    }
  }

  @JacocoExcludeGenerated
  suspend fun saveRawToFileAsync(
    resId: Int,
    fileName: String,
    dir: String = getMSDKCacheDir(MSDK.application).absolutePath,
  ): String {
    // A resource ID of zero writes no file, and the empty string is returned as the failure value.
    if (resId == 0) return ""
    val result = saveToFileAsync(dir, fileName) { file ->
      FileOutputStream(file).use { outputStream ->
        MSDK.application.resources.openRawResource(resId).use { inputStream ->
          val buffer = ByteArray(1024)
          var size: Int
          // Copies in 1024-byte chunks, and read returns -1 at end of stream, which ends the loop.
          while (inputStream.read(buffer).also { size = it } > 0) {
            outputStream.write(buffer, 0, size)
          }
          outputStream.flush()
        }
        true
      }
    }
    // The returned path is dir, then the separator, then fileName, so "/cache" and "a.png" give
    // "/cache/a.png".
    return if (result) {
      "$dir${File.separator}$fileName"
    } else {
      ""
    }
  }

  @JacocoExcludeGenerated
  suspend fun saveBitmapToFileAsync(
    bitmap: Bitmap?,
    fileName: String,
    dir: String = getMSDKCacheDir(MSDK.application).absolutePath,
  ): String {
    if (bitmap == null) return ""
    val result = saveToFileAsync(dir, fileName) { file ->
      FileOutputStream(file).use { outputStream ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream).also {
          outputStream.flush()
        }
      }
    }
    return if (result) {
      "$dir${File.separator}$fileName"
    } else {
      ""
    }
  }

  suspend fun saveTextToFileAsync(
    data: String,
    path: String,
    fileName: String,
    overwrite: Boolean = true,
  ) = saveToFileAsync(path, fileName, overwrite) { file ->
    if (overwrite) {
      file.writeText(data)
    } else {
      // With overwrite false, saveToFileAsync keeps the existing file, so the text is added to its
      // end.
      file.appendText(data)
    }
    // Write failures throw here and saveToFileAsync turns them into false.
    true
  }

  @JacocoExcludeGenerated
  private suspend fun saveToFileAsync(
    path: String,
    fileName: String,
    overwrite: Boolean = true,
    block: (File) -> Boolean,
  ): Boolean {
    val dir = File(path)
    // Returns false at once if the directory is missing and cannot be created.
    if (!dir.exists() && !dir.mkdirs()) return false
    return withContext(MSDKDispatchers.IO) {
      val file = File(dir, fileName)
      // Deleting first means that block always writes to a new file when overwrite is true.
      if (overwrite && file.exists()) {
        file.delete()
      }
      try {
        block(file)
      } catch (e: Exception) {
        false
      }
    }
  }

  suspend fun createVideoThumbnail(uriString: String, microSecond: Int): Bitmap? {
    return UriUtils.videoUriToBitmap(Uri.parse(uriString), microSecond)
  }

  fun getMimeType(filePath: String?): String? {
    // Takes the text after the last dot, and with no dot substringAfterLast returns "", so
    // "a.tar.gz" gives "gz" and "README" gives null.
    val extension = filePath?.substringAfterLast(".", "")
    return if (extension.isNullOrEmpty()) {
      null
    } else {
      MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
  }

  fun toUri(file: File): Uri? {
    if (!file.exists()) return null
    return try {
      Uri.fromFile(file)
    } catch (ignore: Exception) {
      null
    }
  }

  fun getSharedFileUri(filePath: String?): Uri? {
    if (filePath.isNullOrEmpty()) return null
    return getSharedFileUri((File(filePath)))
  }

  fun getSharedFileUri(file: File): Uri? {
    if (!file.exists()) return null
    val context = MSDK.application
    // getUriForFile throws for a file outside the paths configured for this authority, and that
    // exception becomes null here.
    val authority = "${context.packageName}.msdk.fileprovider"
    return try {
      FileProvider.getUriForFile(context, authority, file)
    } catch (ignore: Exception) {
      null
    }
  }
}
