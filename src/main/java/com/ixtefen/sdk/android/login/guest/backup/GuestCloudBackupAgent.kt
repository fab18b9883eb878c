/*
 * Ties the guest shared preferences file to Android's key-value backup, gated by
 * enableCloudBackup. forceSync asks BackupManager for a backup after guest data changes. onBackup
 * and onRestore pass through to the registered helper only while the flag is on, so turning it off
 * stops both saving and restoring.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import android.os.ParcelFileDescriptor
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage

/**
 * Backs up the guest shared preferences with the Android backup service when cloud backup is
 * enabled in the configs.
 */
internal class GuestCloudBackupAgent : BackupAgentHelper() {

    companion object {
        /**
         * Notifies [BackupManager] that the guest data changed so that a backup is requested.
         */
        fun forceSync() {
            // When the flag is off nothing is requested, so callers can invoke this
            // unconditionally.
            if (MSDK.configs.guestLoginConfigs.enableCloudBackup) {
                BackupManager.dataChanged(MSDK.application.packageName)
                Logger.d("Force sync: Backup requested.")
            }
        }
    }

    override fun onCreate() {
        // The "guest" key prefixes this helper's entries in the backup set, and changing it would
        // leave earlier backups unmatched on restore.
        addHelper("guest", SharedPreferencesBackupHelper(this, GuestSharedPrefStorage.SHARED_PREF_FILE_NAME))
    }

    override fun onBackup(
        oldState: ParcelFileDescriptor,
        data: BackupDataOutput,
        newState: ParcelFileDescriptor
    ) {
        if (MSDK.configs.guestLoginConfigs.enableCloudBackup) {
            super.onBackup(oldState, data, newState)
            Logger.d("onBackup")
        }
    }

    override fun onRestore(
        data: BackupDataInput,
        appVersionCode: Int,
        newState: ParcelFileDescriptor
    ) {
        if (MSDK.configs.guestLoginConfigs.enableCloudBackup) {
            super.onRestore(data, appVersionCode, newState)
            Logger.d("onRestore")
        }
    }

    /**
     * Runs regardless of the flag and only logs.
     */
    override fun onRestoreFinished() {
        super.onRestoreFinished()
        Logger.d("onRestoreFinished")
    }
}
