/*
 * Wrap Gson parsing and serialising so that problems do not propagate. Null or empty input, or any
 * thrown Exception, yields null, a given default or an empty string instead.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.Gson

/**
 * T is reified so the call can pass T::class.java, and being inline, the body is copied into each
 * caller.
 */
@JacocoExcludeGenerated
inline fun <reified T> Gson.fromJsonOrNull(json: String?): T? {
    return try {
        if (json.isNullOrEmpty()) {
            null
        } else {
            fromJson(json, T::class.java)
        }
    } catch (e: Exception) {
        null
    }
}

@JacocoExcludeGenerated
inline fun <reified T> Gson.fromJsonOrElse(json: String?, default: T): T {
    return try {
        if (json.isNullOrEmpty()) {
            default
        } else {
            fromJson(json, T::class.java)
        }
    } catch (e: Exception) {
        default
    }
}

@JacocoExcludeGenerated
fun Gson.toJsonOrElse(src: Any?, default: String): String {
    return try {
        // A null source returns default rather than the text null that Gson would write.
        if (src == null) {
            default
        } else {
            toJson(src)
        }
    } catch (e: Exception) {
        default
    }
}

@JacocoExcludeGenerated
fun Gson.toJsonOrEmpty(src: Any?): String {
    return toJsonOrElse(src, "")
}
