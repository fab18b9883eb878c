/*
 * Adds MSDK helpers for reading its configuration, composing storage names from a configurable
 * prefix, and creating interface implementations that ignore every call.
 */
package com.ixtefen.sdk.android.exts

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.MSDKConfigs
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import java.lang.reflect.Proxy

@JacocoExcludeGenerated
val MSDK.config: MSDKConfigs get() = MSDK.configs

/**
 * Example: with no custom prefix configured, "prefs" becomes "com.ixtefen.android.msdk.prefs".
 */
fun MSDK.getStorageName(fileName: String) =
    getStorageNamePrefix("com.ixtefen.android.msdk") + ".$fileName"

/**
 * Uses the configured prefix if non-empty, then the fallback if non-empty, else "com.ixtefen.msdk".
 */
fun MSDK.getStorageNamePrefix(fallbackStorageNamePrefix: String = "") =
    MSDK.configs.customStorageNamePrefix?.takeIf(String::isNotEmpty)
        ?: fallbackStorageNamePrefix.takeIf(String::isNotEmpty) ?: "com.ixtefen.msdk"

/**
 * Creates a java.lang.reflect.Proxy implementing T whose handler ignores every call; Proxy only
 * accepts interfaces, so T must be one.
 */
@JacocoExcludeGenerated
inline fun <reified T> noOpDelegate(): T = Proxy.newProxyInstance(
    T::class.java.classLoader,
    arrayOf(T::class.java)) { _, _, _ ->
    // do nothing
} as T
