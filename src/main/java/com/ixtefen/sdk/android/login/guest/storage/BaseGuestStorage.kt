/*
 * Supplies the guest uid and password key names for the current environment, plus a default
 * account deletion shared by guest storages. The keys are built by getters on every access, so a
 * change to the storage name prefix or the environment takes effect on the next call. Production
 * uses the plain keys and every other environment uses the sandbox ones, so credentials from
 * different environments never overwrite each other.
 */
package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.login.model.GuestAccount
import com.ixtefen.sdk.android.storage.StorageDeleter

internal abstract class BaseGuestStorage : StorageDeleter {

    /**
     * Removes only the two credential entries for the current environment through the subclass's
     * delete, leaving any other stored keys in place.
     */
    open fun deleteAccount() {
        delete(UIDKey, passwordKey)
    }

    companion object {
        private val guestUidKeySandbox: String get() = MSDK.getStorageNamePrefix() + ".guest_uid_sandbox"
        private val guestUidKey: String get() = MSDK.getStorageNamePrefix() + ".guest_uid"
        private val guestPasswordKeySandbox: String get() = MSDK.getStorageNamePrefix() + ".guest_password_sandbox"
        private val guestPasswordKey: String get() = MSDK.getStorageNamePrefix() + ".guest_password"

        /**
         * Used for get the uid key based on environment
         */
        val UIDKey: String
            get() {
                return when (MSDK.configs.environment) {
                    MSDK.Environment.PRODUCTION -> guestUidKey
                    else -> guestUidKeySandbox
                }
            }

        /**
         * Used for get password key based on environment
         */
        val passwordKey: String
            get() {
                return when (MSDK.configs.environment) {
                    MSDK.Environment.PRODUCTION -> guestPasswordKey
                    else -> guestPasswordKeySandbox
                }
            }

        /**
         * Maps the account's uid and password to their environment based keys
         */
        fun GuestAccount.toMap(): Map<String, String> {
            // Example: in production the map holds prefix plus ".guest_uid" mapped to uid and
            // prefix plus ".guest_password" mapped to password; in any other environment the
            // "_sandbox" variants are used.
            return mapOf(
                UIDKey to this.uid,
                passwordKey to this.password
            )
        }
    }
}
