/*
 * Callback-based reading of the stored map.
 */
package com.ixtefen.sdk.android.storage

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
interface StorageAsyncReader {
    fun read(callback: Callback<Map<String, String>>)
    /**
     * Derived from the whole-map read: a missing key yields an empty string, and a failure is
     * passed through unchanged.
     */
    fun read(key: String, callback: Callback<String>) {
        this.read {
            callback.onResult(
                when (it) {
                    is Result.Success -> Result.Success(it.data[key].orEmpty())
                    is Result.Failure -> it
                }
            )
        }
    }
}
