/*
 * Provides Intent and Bundle helpers. They grant read access to a Uri before attaching it, set an
 * Intent's type or data from a Uri and a FileType, and build Bundles of strings. They also read
 * typed Parcelable or Serializable values through the getter that suits the Android version, and
 * add the mutable flag to a PendingIntentFlag value on newer releases.
 */
package com.ixtefen.sdk.android.exts

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.model.PendingIntentFlag
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.utils.UriUtils
import java.io.Serializable

fun Intent.isInvalid(): Boolean = !isValid()

fun Intent.isValid(): Boolean = PackageManagerUtils.isIntentValid(intent = this)

fun Intent.putExtraUri(
    key: String,
    uri: Uri,
    vararg packageNames: String
) {
    // Each listed package gets read permission on the uri through the application context before
    // the uri is stored. With no package names, only the extra is set.
    packageNames.forEach {
        MSDK.application.grantUriPermission(
            it,
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }
    putExtra(key, uri)
}

suspend fun Intent.setMimeType(
    uri: Uri?,
    fileType: FileType
): Boolean {
    val mimeType = UriUtils.getMimeType(uri, fileType)
    // When no MIME type is found, the existing type is left as it was, and the false return tells
    // the caller it was not set.
    if (mimeType != null) {
        type = mimeType
    }
    return mimeType != null
}

suspend fun Intent.setDataAndFileType(
    uri: Uri?,
    fileType: FileType,
) {
    // This assignment replaces any flags already on the Intent rather than adding to them.
    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    // Falls back to the FileType's own MIME type when none is found for the uri.
    setDataAndType(
        uri,
        UriUtils.getMimeType(uri, fileType) ?: fileType.toMimeType()
    )
}

fun Map<String, String>.toBundle(): Bundle = Bundle().apply {
    forEach { putString(it.key, it.value) }
}

fun List<Pair<String, String>>.toBundle(): Bundle = Bundle().apply {
    // A key that appears more than once keeps the value of its last pair, since putString
    // overwrites.
    forEach { putString(it.first, it.second) }
}

fun Pair<String, String>.toBundle(): Bundle = Bundle().apply {
    run {
        putString(first, second)
    }
}

/**
 * On Android 13 and above the typed getter is used. Below that, the untyped result is cast with
 * as?, so a value of another type yields null instead of throwing.
 */
inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
    BuildEnv.Version.isAndroid13orAbove() -> getParcelable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelable<Parcelable>(key) as? T
}

/**
 * A missing key gives an empty list instead of null, here and in the Intent version.
 */
inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String): ArrayList<T> = when {
    BuildEnv.Version.isAndroid13orAbove() -> getParcelableArrayList(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableArrayList(key)
} ?: arrayListOf()

inline fun <reified T : Serializable> Bundle.serializable(key: String): T? = when {
    BuildEnv.Version.isAndroid13orAbove() -> getSerializable(key, T::class.java)
    else -> @Suppress("DEPRECATION") getSerializable(key) as? T
}

inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
    BuildEnv.Version.isAndroid13orAbove() -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra<Parcelable>(key) as? T
}

inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T> = when {
    BuildEnv.Version.isAndroid13orAbove() -> getParcelableArrayListExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableArrayListExtra<T>(key)
} ?: arrayListOf()

inline fun <reified T : Serializable> Intent.serializable(key: String): T? = when {
    BuildEnv.Version.isAndroid13orAbove() -> getSerializableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getSerializableExtra(key) as? T
}

/**
 * On Android 12 and above FLAG_MUTABLE is ORed into the value, and on earlier versions the value
 * is returned unchanged.
 */
fun PendingIntentFlag.toMutable(): Int = when {
    BuildEnv.Version.isAndroid12orAbove() -> this.value or PendingIntent.FLAG_MUTABLE
    else -> this.value
}
