/*
 * Synchronous reading; a single-key read looks up the full map and returns an empty string for
 * absent keys.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface StorageReader {
    fun read(): Map<String, String>
    fun read(key: String): String = this.read()[key].orEmpty()
}
