/*
 * String helpers for null-safe checks, SHA-256 hashing, parsing with defaults, hex-colour checks,
 * file-extension handling, casing and adding a URL scheme; each works on its own.
 */
package com.ixtefen.sdk.android.exts

import android.webkit.URLUtil
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.security.MessageDigest
import java.util.regex.Pattern
import kotlin.text.Charsets

internal fun String?.takeIfNotEmpty(): String? = takeIf { !isNullOrEmpty() }

/**
 * Both null and "" give a Failure with INVALID_PARAMETERS and the given message.
 */
internal fun String?.requireNotEmpty(
  errorMessage: String = ""
): Result<String> = if (this != null && length != 0) {
  Result.Success(this)
} else {
  Result.Failure(CommonError.INVALID_PARAMETERS withCauseMessage errorMessage)
}

@JacocoExcludeGenerated
internal fun String.toSha256(): ByteArray = try {
  MessageDigest.getInstance("SHA-256").digest(
    toByteArray(Charsets.UTF_8)
  )
} catch (e: Exception) {
  Logger.w(e, false)
  ByteArray(0)
}

internal fun String?.isHexColor(): Boolean {
  this ?: return false
  // "#" plus exactly 3 or 6 hex digits: "#fff" and "#A1B2C3" match, while "#ffff" and "fff" do
  // not.
  val pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")
  return pattern.matcher(this).matches()
}

internal fun String?.toIntOrElse(defaultValue: Int): Int = this?.toIntOrNull() ?: defaultValue

internal fun String?.toLongOrElse(defaultValue: Long): Long = this?.toLongOrNull() ?: defaultValue

/**
 * This is the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz".
 */
internal fun CharSequence.getFileNameExtension(): String = toString().substringAfterLast(".", "")

/**
 * The lambda is called only when there is no extension; ".png" and "png" both give "name.png".
 */
internal inline fun CharSequence.fallbackFileExtension(crossinline extension: () -> String): String =
  if (this.getFileNameExtension().isEmpty()) {
    val extensionWithoutDot = extension().removePrefix(".")
    "${this}.${extensionWithoutDot}"
  } else {
    this.toString()
  }

internal fun String.escapeSingleQuotes(): String = replace("'", "\\'")

internal fun String?.wordCase(): String {
  this ?: return ""
  // "hELLO wORLD" becomes "Hello world"; only the first character is title-cased.
  return lowercase().replaceFirstChar { it.titlecase(LocaleUtils.locale) }
}

internal fun String.withUrlScheme(default: Boolean = false): String {
  val scheme = if (default) "https" else "http"
  return this.takeIf { URLUtil.isNetworkUrl(it) } ?: "$scheme://$this"
}

@JacocoExcludeGenerated
internal inline fun Array<String>.filterNotEmpty(): List<String> =
  filter { it.isNotEmpty() }
