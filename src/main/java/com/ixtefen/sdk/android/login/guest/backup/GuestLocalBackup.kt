/*
 * Contract for a guest account backup store that combines permission requests, asynchronous
 * key-value storage and account recovery.
 */
package com.ixtefen.sdk.android.login.guest.backup

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.storage.StorageAsync

internal interface GuestLocalBackup : GuestLocalBackupPermissions, StorageAsync {

    /**
     * Recovers the previously used guest account.
     */
    fun findBackAccount(callback: Callback<Map<String, String>>)
}
