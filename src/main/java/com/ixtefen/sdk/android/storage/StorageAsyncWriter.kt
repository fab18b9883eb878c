/*
 * Callback-based writing of entries. The single-pair overload wraps its pair in a one-entry map
 * and forwards it to the map write.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface StorageAsyncWriter {
    fun write(entries: Map<String, String>, callback: Callback<String>)
    fun write(key: String, value: String, callback: Callback<String>) {
        this.write(mapOf(key to value), callback)
    }
}
