/*
 * Works out where guest backup files live in shared external storage. This covers the current file
 * under Documents, the relative path the picker opens at, and the older V4 file in the storage
 * root.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.os.Environment
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import java.io.File

@JacocoExcludeGenerated
internal object GuestLocalBackupFileManager {

    fun getFile(): GuestLocalBackupFile {
        val filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + File.separator +
            MSDK.getStorageNamePrefix()
        // A custom name wins when set, otherwise the app name is used. For example, app name
        // "Demo" gives "guest_Demo.dat" inside Documents/<prefix>.
        val fileName = getBaseFileName() + ".dat"
        return GuestLocalBackupFile(filePath, fileName)
    }

    /**
     * Obtain the relative file path in external storage used. The returned value will be of the
     * format "Documents/<storage name prefix>/".
     */
    fun getRelativeFilePath(): String {
        // The trailing separator is kept, so the picker's initial document id ends in a slash.
        return Environment.DIRECTORY_DOCUMENTS + File.separator + MSDK.getStorageNamePrefix() + File.separator
    }

    /**
     * V4 stored the file in the external storage directory, not the documents directory.
     */
    fun getV4LegacyFile(): GuestLocalBackupFile {
        val filePath = Environment.getExternalStorageDirectory().absolutePath + File.separator +
            MSDK.getStorageNamePrefix()
        val fileName = getLegacyBaseFileName() + ".dat"
        return GuestLocalBackupFile(filePath, fileName)
    }

    private fun getBaseFileName(): String {
        val name = MSDK.configs.guestLoginConfigs.customExternalFileName.ifEmpty {
            PackageManagerUtils.getAppName()
        }
        return "guest_$name"
    }

    private fun getLegacyBaseFileName(): String {
        // For example, appIdInt 1234 gives "guest1234.dat", while -1 leaves the id out and gives
        // "guest.dat".
        val appId = MetaDataProvider.appIdInt.takeIf { it != -1 }?.toString() ?: ""
        return "guest$appId"
    }
}
