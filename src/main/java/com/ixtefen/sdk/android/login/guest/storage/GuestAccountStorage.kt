package com.ixtefen.sdk.android.login.guest.storage

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.log.ExceptionReporter
import com.ixtefen.sdk.android.storage.Storage
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * The implementation for storing and retrieving Guest Account data using Account Manager.
 *
 * On Android 5 and above, [activity] is used in [clear] to remove the account when it is provided.
 */
internal class GuestAccountStorage(
    private val activity: Activity? = null
) : BaseGuestStorage(), Storage {
    private val accountManager: AccountManager = AccountManager.get(MSDK.application)

    /**
     * Returns the first account of the expected account type, or null if there is none
     */
    private fun getAccountFromAccountManager(): Account? {
        try {
            val accounts = accountManager.getAccountsByType(accountType)
            // Only the first account of this type is used. Any others are ignored.
            return if (accounts.isEmpty()) null else accounts[0]
        } catch (e: Exception) {
            ExceptionReporter.e(e)
            return null
        }
    }

    private fun saveToAccountManager(map: Map<String, String>): Boolean {
        try {
            val account = getAccountFromAccountManager()
            // For an existing account, the values are updated in place. The account name set at
            // creation stays as it is, even if the uid changes.
            if (account != null && account.type == accountType) {
                // Existing account; just add/update user data values
                map.forEach { (k, v) -> accountManager.setUserData(account, k, v) }
            } else {
                // Create a new account representation

                if (map.containsKey(UIDKey)) {
                    // This branch runs only when the map holds the uid key. Without it, no account
                    // is created, yet true is still returned.
                    val username = map[UIDKey] ?: ""
                    // With no password key, this is null and the account is added without a
                    // password.
                    val password = map[passwordKey]

                    val newAccount = Account(username, accountType)

                    val userData = Bundle()
                    map.forEach { (k, v) -> userData.putString(k, v) }
                    // The boolean this returns is not checked. Only an exception makes this method
                    // return false.
                    accountManager.addAccountExplicitly(newAccount, password, userData)
                }
            }
            return true
        } catch (e: Exception) {
            ExceptionReporter.e(e)
            return false
        }
    }

    override fun clear() {
        val account = getAccountFromAccountManager()
        if (account != null && accountType == account.type) {
            // Valid account found, clear it
            if (BuildEnv.Version.isAndroid5Above()) {
                // Removal is asynchronous and no callback is passed, so clear() returns before the
                // account is gone.
                activity?.let { accountManager.removeAccount(account, activity, null, null) }
                    ?: accountManager.removeAccount(account, null, null)
            } else {
                @Suppress("DEPRECATION")
                accountManager.removeAccount(account, null, null)
            }
        }
    }

    override fun delete(vararg keys: String) {
        // Intentionally delete the value by replacing it with empty string and keep the entry in AccountManager.
        val userDatum = keys.associateWith { "" }
        // If no account exists and the uid key is among the keys, this creates an account with an
        // empty name.
        write(userDatum)
    }

    override fun deleteAccount() {
        // Unlike the base class, this removes the whole account, not just the two keys.
        clear() // Delete the account from AccountManager.
    }

    override fun write(map: Map<String, String>): Boolean {
        return saveToAccountManager(map)
    }

    override fun read(): Map<String, String> {
        try {
            val account = getAccountFromAccountManager()
            if (account != null && account.type == accountType) {
                val uidKey = BaseGuestStorage.UIDKey
                val passwordKey = BaseGuestStorage.passwordKey
                // Missing user data reads as an empty string, the same value delete() writes.
                val uidValue = accountManager.getUserData(account, uidKey) ?: ""
                val passwordValue = accountManager.getUserData(account, passwordKey) ?: ""
                return mapOf(uidKey to uidValue, passwordKey to passwordValue)
            }
        } catch (e: Exception) {
            ExceptionReporter.e(e)
        }
        // Both a missing account and an error yield an empty map.
        return emptyMap()
    }

    /**
     * The account type joins prefix, app id and variant, so each app and variant keeps its own
     * account.
     */
    companion object {
        // Expected account type for MSDK in Account Manager
        private val accountType: String
            get() = MSDK.getStorageNamePrefix() + MetaDataProvider.appId + MetaDataProvider.appVariant
    }
}
