/*
 * Pairs a directory path and a file name for a guest backup, and joins them into a File.
 */
package com.ixtefen.sdk.android.login.guest.backup

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import java.io.File

@JacocoExcludeGenerated
internal class GuestLocalBackupFile(val filePath: String, val fileName: String) {
    fun toFile() = File(filePath, fileName)
}
