/*
 * Reads OkHttp request and response bodies as text, turns form bodies or URL queries into
 * parameter maps, and turns Retrofit responses into values or errors. Parameter parsing depends on
 * the request body reader for methods that allow a body and on the URL query otherwise. The
 * sorted-string form builds on that map. Every unwrap overload passes through the three-argument
 * version, which throws SERVER_ERROR for a failed status or a missing result.
 */
package com.ixtefen.sdk.android.exts

import android.net.Uri
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import java.nio.charset.StandardCharsets
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.promisesBody
import okio.Buffer
import retrofit2.Response as RetrofitResponse

// ---------------------------- Request ----------------------------
internal fun Request?.bodyToString(): String {
  // A null request, or a method that may not carry a body (such as GET), yields an empty string.
  if (this == null || !HttpMethod.permitsRequestBody(method)) return ""
  return body?.let { requestBody ->
    runCatching {
      // The body is copied into a Buffer; any exception from writeTo is turned into an empty
      // string by getOrDefault.
      Buffer().use { buffer ->
        requestBody.writeTo(buffer)
        buffer.readUtf8()
      }
    }.getOrDefault("")
  } ?: ""
}

internal fun Request?.parameters(decode: Boolean = true): Map<String, String> {
  if (this == null) {
    return emptyMap()
  }

  return if (HttpMethod.permitsRequestBody(method)) {
    // For example, "a=1&b=x%20y" gives {a=1, b=x y}. Pieces without '=' are dropped, "a=1=2" keeps
    // only "1", and for a repeated key toMap keeps the last value.
    bodyToString().takeIf(String::isNotEmpty)?.split("&")?.mapNotNull {
      val paramData = it.split("=")
      if (paramData.size > 1) {
        val value = if (decode) Uri.decode(paramData[1]) else paramData[1]
        paramData[0] to value
      } else {
        null
      }
    }?.toMap() ?: emptyMap()
  } else {
    // A repeated name maps to its first value, and a name with no value maps to "".
    url.queryParameterNames.associate { it to url.queryParameter(it).orEmpty() }
  }
}

/**
 * Entries are ordered by key, so {b=2, a=1} becomes "a=1&b=2"; values are not re-encoded.
 */
internal fun Request?.parametersToSortedString(
  decode: Boolean = true
): String = parameters(decode)
  .toSortedMap()
  .entries
  .joinToString(separator = "&") { "${it.key}=${it.value}" }

// ---------------------------- Response ----------------------------
@JacocoExcludeGenerated
internal fun Response?.bodyToString(): String {
  if (this == null || !promisesBody()) return ""
  return runCatching {
    // peekBody reads at most 2 MiB without consuming the response, so the caller can still read
    // the body; longer text is cut off.
    peekBody(1024 * 1024 * 2 /* 2M */).use {
      // The charset comes from Content-Type when one is given, otherwise UTF-8.
      val charset = it.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
      it.source().readString(charset)
    }
  }.getOrDefault("")
}

internal fun MediaType?.isJson(): Boolean {
  if (this == null) return false
  return runCatching {
    // Only type and subtype are compared, so "application/json; charset=utf-8" counts as JSON.
    val mediaType = "application/json".toMediaType()
    type.lowercase() == mediaType.type.lowercase() &&
      subtype.lowercase() == mediaType.subtype.lowercase()
  }.getOrDefault(false)
}

// ---------------------------- Extensions ----------------------------
internal fun Request.Builder.safeHeader(
  name: String,
  value: String
): Request.Builder {
  // Every character outside printable ASCII becomes '?', so "café" is sent as "caf?".
  val sanitizedValue = value.replace(Regex("[^\\x20-\\x7E]"), "?")
  header(name, sanitizedValue)
  return this
}

internal fun <T> Iterable<T>.toParametersString(
  transform: (T) -> Pair<String, String>
): String = joinToString("&") {
  // Names and values are joined as they are, with no URL encoding.
  val pair = transform(it)
  "${pair.first}=${pair.second}"
}

internal fun String.toRequestBody(): RequestBody =
  toRequestBody("text/plain".toMediaTypeOrNull())

@JacocoExcludeGenerated
@Throws(MSDKError::class)
internal fun <T> RetrofitResponse<T>.unwrap(): T = unwrap({ it }, null)

@JacocoExcludeGenerated
@Throws(MSDKError::class)
internal fun <T, R> RetrofitResponse<T>.unwrap(
  transform: ((T) -> R)
): R = unwrap(transform, null)

@Throws(MSDKError::class)
internal fun <T, R> RetrofitResponse<T>.unwrap(
  transform: (T) -> R,
  action: (() -> R)?
): R {
  // A status outside 2xx throws, and the message carries the code and reason.
  if (!isSuccessful) {
    val msg = "HTTP code:${code()}, message:${message()}"
    throw CommonError.SERVER_ERROR withCauseMessage msg
  }
  // The transformed body comes first. If the body is null, or transform returns null, the fallback
  // action is used, and without one the call throws.
  return this.body()?.let(transform)
    ?: action?.invoke()
    ?: throw CommonError.SERVER_ERROR withCauseMessage "Response body is null"
}
