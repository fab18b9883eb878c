package com.ixtefen.sdk.android.storage

/**
 * Synchronous writer; true when the entries were stored.
 */
interface StorageWriter {
    fun write(map: Map<String, String>): Boolean
    fun write(key: String, value: String): Boolean = write(mapOf(key to value))
}
