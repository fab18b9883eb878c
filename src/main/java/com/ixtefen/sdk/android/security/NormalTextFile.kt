/*
 * Implements TextFile without encryption. Reads and writes go to the FileUtils async helpers, and
 * the existence check and delete go straight to java.io.File.
 */
package com.ixtefen.sdk.android.security

import com.ixtefen.sdk.android.utils.FileUtils
import java.io.File

class NormalTextFile(private val file: File) : TextFile {
    @Throws(OutOfMemoryError::class)
    override suspend fun readTextAsync(): String {
        return FileUtils.loadTextFromFileAsync(file)
    }

    override suspend fun writeTextAsync(
        content: String,
        overwrite: Boolean
    ): Boolean {
        // The helper takes the directory and the file name separately, so the File is split into
        // its parent path and name here.
        return FileUtils.saveTextToFileAsync(
            content,
            file.parent ?: "",
            file.name,
            overwrite
        )
    }

    override fun exists(): Boolean {
        return file.exists()
    }

    override fun delete(): Boolean {
        return file.delete()
    }
}
