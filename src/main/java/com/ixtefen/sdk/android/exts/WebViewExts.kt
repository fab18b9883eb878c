/*
 * Loads WebView URLs through host auto-switching, with the original URL as fallback. Also encodes
 * maps as query strings and toggles gesture zoom.
 */
package com.ixtefen.sdk.android.exts

import android.webkit.WebView
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.http.HttpClientManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal suspend fun WebView.loadUrlWithAutoSwitch(
  url: String
): Result<String> {
  // On success the switched URL is loaded and on failure the original one; either way the result
  // is returned to the caller.
  val result = HttpClientManager.autoSwitchHost(url)
  if (result is Result.Success) {
    loadUrl(result.data)
  }
  if (result is Result.Failure) {
    loadUrl(url)
  }
  return result
}

internal fun Map<String, String>.toUrlParams(): String {
  val charset = StandardCharsets.UTF_8.name()
  return try {
    // Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
    entries.joinToString("&") {
      URLEncoder.encode(it.key, charset) + "=" + URLEncoder.encode(it.value, charset)
    }
  } catch (e: UnsupportedEncodingException) {
    ""
  }
}

@JacocoExcludeGenerated
internal fun WebView.setZoomByGesture(
  enable: Boolean
) = settings.run {
  @Suppress("Deprecation")
  setSupportZoom(enable)
  // Pinch support and built-in zoom controls are switched together.
  builtInZoomControls = enable
}
