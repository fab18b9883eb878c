package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.guest.backup.GuestCloudBackupAgent
import com.ixtefen.sdk.android.login.guest.storage.BaseGuestStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestAccountStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestPersistentStorage
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.storage.StorageWriter

/**
 * The guest account storage solution:
 *
 *  The uid and password are primarily stored in SharedPreferences.
 *
 *  Secondary storages keep a copy of the guest account:
 *
 * 1. AccountManager (via [GuestAccountStorage]).
 *
 * 2. Local persistent storage (via [GuestPersistentStorage]), only used when `enableLocalBackup` is set in the
 * MSDK configs. It requires the user to grant permissions.
 *
 *  Changes to the primary storage trigger a cloud backup sync.
 */
class GuestAccountManager(activity: Activity) {
  // If uid is empty, at least password is empty. In this case, we consider that guest account is empty.
  private val guestSharedPrefStorage by lazy { GuestSharedPrefStorage() }
  /**
   * An empty UID means no guest account is stored; hasGuestAccount relies on this.
   */
  val UID get() = guestSharedPrefStorage.getUID()
  val password get() = guestSharedPrefStorage.getPassword()

  private val guestPersistentStorage by lazy { GuestPersistentStorage(activity) }
  private val guestAccountStorage by lazy { GuestAccountStorage(activity) }

  fun saveAccount(
    account: GuestAccount,
  ): Boolean {
    // only numeric uids are accepted
    account.uid.toULongOrNull() ?: return false

    // write to SP first, then to the secondary storages
    val isSuccess = saveAccount(guestSharedPrefStorage, account)
    // Secondary writes and the cloud sync run only after the SharedPreferences write succeeds; the
    // return value reflects that write alone.
    if (isSuccess) {
      saveAccountToSecondaryStorage(account)
      GuestCloudBackupAgent.forceSync()
    }
    return isSuccess
  }

  private fun saveAccount(writer: StorageWriter, account: GuestAccount): Boolean {
    return writer.write(with(BaseGuestStorage) { account.toMap() })
  }

  private fun saveAccountToSecondaryStorage(
    account: GuestAccount,
    callback: Callback<GuestAccount> = Callback {},
  ) {
    // An invalid account is reported through the callback and nothing is written.
    if (!account.isValid) {
      callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("Guest uid or password is empty")))
      return
    }
    /**
     * 每次都要写文件，尽可能保证文件是最新的。
     */
    saveAccount(guestAccountStorage, account)
    // The AccountManager write result is not passed on; with local backup on, the callback reports
    // only the file write.
    if (MSDK.configs.guestLoginConfigs.enableLocalBackup) {
      guestPersistentStorage.write(with(BaseGuestStorage) { account.toMap() }) { r: Result<String> ->
        when (r) {
          is Result.Failure -> callback.onResult(r)
          is Result.Success -> callback.onResult(Result.Success(account))
        }
      }
    } else {
      // Without local backup, success here means the account passed the validity check.
      callback.onResult(Result.Success(account))
    }
  }

  fun hasGuestAccount() = guestSharedPrefStorage.getUID().isNotEmpty()

  /**
   * Restores the guest account from the local persistent storage into SharedPreferences and the AccountManager.
   */
  fun findBackAccount(callback: Callback<GuestAccount>) {
    if (MSDK.configs.guestLoginConfigs.enableLocalBackup) {
      Logger.d("find back guest via local")
      guestPersistentStorage.findBackAccount { result ->
        val restored: Result<GuestAccount> = when (result) {
          is Result.Success -> {
            val guestAccount = result.data
            // SharedPreferences is written first; the AccountManager copy is written only if that
            // succeeds, and its result does not change the outcome.
            if (!guestAccount.isValid) {
              Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("Guest uid or password is empty"))
            } else if (saveAccount(guestSharedPrefStorage, guestAccount)) {
              saveAccount(guestAccountStorage, guestAccount)
              Result.Success(guestAccount)
            } else {
              Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage("Restore guest account failed"))
            }
          }
          is Result.Failure -> result
        }
        callback.onResult(restored)
      }
    } else {
      // Restoring needs local backup, so it fails when that config flag is off.
      callback.onResult(Result.Failure(CommonError.INVALID_PARAMETERS.withCauseMessage("enableLocalBackup is false in the MSDK.configs")))
    }
  }

  fun requestPermissions(callback: (isAuthorized: Boolean) -> Unit) {
    guestPersistentStorage.requestPermissions(callback)
  }

  fun deleteAccount(): String {
    // Captured before the stores are cleared so the caller gets the removed uid.
    val uid = guestSharedPrefStorage.getUID()
    val primary: BaseGuestStorage = guestSharedPrefStorage

    // Every store is cleared before the cloud sync runs, so the sync sees the deletion.
    arrayOf(primary, guestPersistentStorage, guestAccountStorage).forEach { it.deleteAccount() }
    GuestCloudBackupAgent.forceSync()
    return uid
  }

  fun backupAccount(callback: Callback<GuestAccount>) {
    requestPermissions { state ->
      if (state) {
        // Copies the current SharedPreferences account; an empty one fails the validity check with
        // INVALID_PARAMETERS.
        saveAccountToSecondaryStorage(guestSharedPrefStorage.getAccount(), callback)
      } else {
        callback.onResult(Result.Failure(CommonError.USER_DENIED_REQUEST.withCauseMessage(null)))
      }
    }
  }
}
