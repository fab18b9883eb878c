/*
 * Guest backup store for the older external-storage file. All reads and writes go to a
 * PersistentStorage built on the legacy file path within the activity's lifecycle scope. read,
 * write, delete and clear first check storage permission. Without it, read and write report
 * USER_DENIED_REQUEST, while delete and clear silently do nothing. requestPermissions asks for
 * both external storage permissions with a rationale.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.Manifest
import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.requestForPermissions
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.permission.PermissionUtils
import com.ixtefen.sdk.android.storage.PersistentStorage

internal class GuestLegacyLocalBackup(
    private val activity: Activity,
    dataParser: PersistentStorage.Parser,
) : GuestLocalBackup {

    /**
     * Built on first access, so the file path and lifecycle scope are resolved then rather than at
     * construction.
     */
    private val persistentStorage: PersistentStorage by lazy {
        PersistentStorage(
            coroutineScope = activity.getLifecycleScope(),
            parser = dataParser,
            externalFile = GuestLocalBackupFileManager.getV4LegacyFile().toFile(),
        )
    }

    override fun requestPermissions(callback: (Boolean) -> Unit) {
        activity.requestForPermissions(
            permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            rationaleStringRes = R.string.recover_guest_permission_rationale,
            callback = {
                val isAllGranted =
                    if (it.isEmpty()) true else !it.any { permissionResult -> !permissionResult.isGranted }
                callback(isAllGranted)
            }
        )
    }

    /**
     * Reads directly, without the permission check that read performs.
     */
    override fun findBackAccount(callback: Callback<Map<String, String>>) {
        persistentStorage.read(callback)
    }

    override fun read(callback: Callback<Map<String, String>>) {
        if (PermissionUtils.checkReadExternalStoragePermission(activity, false)) {
            persistentStorage.read(callback)
        } else {
            // The denial goes to the callback as a Failure rather than being thrown.
            callback.onResult(Result.Failure(CommonError.USER_DENIED_REQUEST.withCauseMessage(null)))
        }
    }

    override fun write(map: Map<String, String>, callback: Callback<String>) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.write(map, callback)
        } else {
            callback.onResult(Result.Failure(CommonError.USER_DENIED_REQUEST.withCauseMessage(null)))
        }
    }

    override fun delete(vararg keys: String) {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.delete(*keys)
        }
    }

    override fun clear() {
        if (PermissionUtils.checkWriteExternalStoragePermission(activity, false)) {
            persistentStorage.clear()
        }
    }
}
