/*
 * Contract for suspending text reads and writes plus existence checks and deletion. Writes
 * overwrite by default.
 */
package com.ixtefen.sdk.android.security

interface TextFile {
    @Throws(OutOfMemoryError::class)
    suspend fun readTextAsync(): String?
    suspend fun writeTextAsync(content: String, overwrite: Boolean = true): Boolean

    fun exists(): Boolean
    fun delete(): Boolean
}
