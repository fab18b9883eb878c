package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.PersistentStorage
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default implementation of GuestLocalBackup that stores the account backup through MediaStore.
 * No storage permissions are requested by this implementation.
 */
@JacocoExcludeGenerated
internal class GuestDefaultLocalBackup(private val activity: Activity, private val dataParser: PersistentStorage.Parser) : GuestLocalBackup, CoroutineScope by activity.lifecycleScope {
    
    companion object {
        private const val MSDK_VERSION_CODE_KEY = "msdk_version_code"
    }

    /**
     * Clears all account data by deleting the account file from MediaStore, if it exists.
     */
    private suspend fun clearAccountDataAsync() {
        val fileUri = getAccountFileUri() ?: return

        withContext(MSDKDispatchers.IO) {
            activity.contentResolver.delete(fileUri, null, null)
        }
    }

    /**
     * Gets the count of account files in MediaStore.
     * @return count of account files
     */
    private suspend fun getAccountFileCount(): Int {
        return withContext(MSDKDispatchers.IO) {
            getAccountFileCursor()?.use { cursor ->
                cursor.count
            } ?: 0
        }
    }

    /**
     * Queries for the account file in MediaStore.
     * @return Cursor over the matching files, or null if the query failed
     */
    private suspend fun getAccountFileCursor(): Cursor? {
        return withContext(MSDKDispatchers.IO) {
            val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.RELATIVE_PATH)

            val selection = "${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE ? AND ${MediaStore.Files.FileColumns.RELATIVE_PATH} = ?"
            val selectionArgs = arrayOf("${GuestLocalBackupFileManager.getFile().toFile().nameWithoutExtension}%", GuestLocalBackupFileManager.getRelativeFilePath())

            activity.contentResolver.query(
                MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null
            )
        }
    }

    /**
     * Gets the URI of the account file in MediaStore.
     * @return Uri of the account file, or null if not found
     */
    private suspend fun getAccountFileUri(): Uri? {
        return withContext(MSDKDispatchers.IO) {
            getAccountFileCursor()?.use { cursor ->
                if (!cursor.moveToFirst()) return@withContext null

                val columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                if (columnIndex < 0) return@withContext null

                val id = cursor.getLong(columnIndex)
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)
            }
        }
    }

    /**
     * Reads the account data from MediaStore.
     * @return the decrypted account data, or an empty string if there is none
     */
    private suspend fun readAccountDataAsync(): String {
        val accountUri = getAccountFileUri() ?: return ""
        return readAccountDataAsync(accountUri)
    }

    /**
     * Reads the account data stored at the given URI.
     * Falls back to the raw file content when decryption yields an empty string.
     * @return the account data, or an empty string if there is none
     */
    private suspend fun readAccountDataAsync(accountUri: Uri?): String {
        return accountUri?.let {
            withContext(MSDKDispatchers.IO) {
                activity.contentResolver.openInputStream(it)?.use { inputStream ->
                    inputStream.bufferedReader().use { reader ->
                        val appKey = MetaDataProvider.getAppKey()
                        val content = reader.readText()
                        SecurityUtils.decryptAES(content, appKey).ifEmpty { content }
                    }
                }
            }
        } ?: ""
    }

    /**
     * Saves account data to MediaStore.
     * @param content the data to save
     * @return true if successful, false otherwise
     */
    private suspend fun saveAccountDataAsync(content: String): Boolean {
        clearAccountDataAsync() // Clear existing data

        return withContext(MSDKDispatchers.IO) {
            try {
                val values = ContentValues().apply {
                    put(MediaStore.Files.FileColumns.DISPLAY_NAME, GuestLocalBackupFileManager.getFile().fileName)
                    put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream")
                    put(MediaStore.Files.FileColumns.RELATIVE_PATH, GuestLocalBackupFileManager.getRelativeFilePath())
                    put(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, activity.packageName)
                }

                val uri = activity.contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
                    ?: return@withContext false
                activity.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    outputStream.write(SecurityUtils.encryptAES(content, MetaDataProvider.getAppKey()).toByteArray())
                    outputStream.flush()
                    true
                } ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun clear() {
        launch(Dispatchers.Main.immediate) {
            clearAccountDataAsync()
        }
    }

    override fun delete(vararg keys: String) {
        launch(Dispatchers.Main.immediate) {
            // The keys sit under the parser's wrapper, so the stored map is edited and written back.
            val accountData = dataParser.parse(readAccountDataAsync()).toMutableMap()
            keys.forEach {
                accountData.remove(it)
            }
            saveAccountDataAsync(dataParser.format(accountData))
        }
    }

    override fun findBackAccount(callback: Callback<Map<String, String>>) {
        activity.let { act ->
            FindBackGuestProxyActivity.request(act) {
                activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
                    when (it) {
                        is Result.Success -> {
                            val accountString = readAccountDataAsync(it.data)
                            val accountData = dataParser.parse(accountString)
                            callback.onResult(Result.Success(accountData))
                        }

                        is Result.Failure -> {
                            callback.onResult(it)
                        }
                    }
                }
            }
        }
    }

    override fun read(callback: Callback<Map<String, String>>) {
        launch(Dispatchers.Main.immediate) {
            val accountString = readAccountDataAsync()
            val accountData = dataParser.parse(accountString).toMutableMap()
            accountData.remove(MSDK_VERSION_CODE_KEY)
            callback.onResult(Result.Success(accountData))
        }
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        callback(true)
    }

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        launch(Dispatchers.Main.immediate) {
            val targetBackup = map.toMutableMap().also {
                it[MSDK_VERSION_CODE_KEY] = "221"
            }
            val targetString = dataParser.format(targetBackup)
            if (saveAccountDataAsync(targetString)) {
                callback.onResult(Result.SUCCESS)
            } else {
                callback.onResult(Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Failed to write to external storage")))
            }
        }
    }
}
