/*
 * Removal operations shared by synchronous and asynchronous storage.
 */
package com.ixtefen.sdk.android.storage

interface StorageDeleter {
    fun clear()
    fun delete(vararg keys: String)
}
